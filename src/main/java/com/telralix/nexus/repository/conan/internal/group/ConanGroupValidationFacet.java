/*
 * Exposed facet contract for checking a Conan group's configuration. validate returns a single
 * constraint violation describing what it rejects.
 */
package com.telralix.nexus.repository.conan.internal.group;

import javax.validation.ConstraintViolation;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.group.GroupFacetImpl;

/**
 * Facet responsible for validation concerning Conan groups
 */
@Facet.Exposed
public interface ConanGroupValidationFacet
    extends Facet
{
  ConstraintViolation<?> validate(final GroupFacetImpl.Config groupConfig);
}
