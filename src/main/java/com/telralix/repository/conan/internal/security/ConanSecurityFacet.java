package com.telralix.repository.conan.internal.security;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.repository.security.ContentPermissionChecker;
import org.sonatype.nexus.repository.security.SecurityFacetSupport;
import org.sonatype.nexus.repository.security.VariableResolverAdapter;

/**
 * Links the Conan security contributor with the "simple" variable resolver, so content permissions
 * are checked against Conan repositories.
 */
@Named
public class ConanSecurityFacet
    extends SecurityFacetSupport
{
  @Inject
  public ConanSecurityFacet(final ConanFormatSecurityContributor securityResource,
                          @Named("simple") final VariableResolverAdapter variableResolverAdapter,
                          final ContentPermissionChecker contentPermissionChecker)
  {
    super(securityResource, variableResolverAdapter, contentPermissionChecker);
  }
}
