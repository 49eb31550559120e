package com.telralix.repository.conan.internal.group;

import javax.validation.ConstraintViolation;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.group.GroupFacetImpl;

/**
 * {@link Facet} to validate configuration for conan groups.
 */
@Facet.Exposed
public interface ConanGroupValidationFacet
    extends Facet
{
    /**
     * Validates conan group configuration, containing one or more members
     * 
     * @param config group configuration
     * @return constraint violation wrapping any validation errors, or {@code null} if there are none
     */
    ConstraintViolation<?> validate(GroupFacetImpl.Config config);
}
