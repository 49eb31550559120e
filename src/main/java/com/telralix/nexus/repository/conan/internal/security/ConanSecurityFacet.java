/*
 * Security facet for Conan repositories that plugs the Conan security contributor, the simple
 * variable resolver and the content permission checker into the shared facet support, which
 * carries out the checks.
 */
package com.telralix.nexus.repository.conan.internal.security;

import jakarta.inject.Inject;

import org.sonatype.nexus.repository.security.ContentPermissionChecker;
import org.sonatype.nexus.repository.security.SecurityFacetSupport;
import org.sonatype.nexus.repository.security.VariableResolverAdapter;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh facet instance rather than one shared singleton.
 */
@Component
@Scope("prototype")
public class ConanSecurityFacet
    extends SecurityFacetSupport
{
  @Inject
  public ConanSecurityFacet(final ConanFormatSecurityContributor securityResource,
                          @Qualifier("simple") final VariableResolverAdapter variableResolverAdapter,
                          final ContentPermissionChecker contentPermissionChecker)
  {
    super(securityResource, variableResolverAdapter, contentPermissionChecker);
  }
}
