// Stand-in for the host program's API: base of a format's security facet; checks the current user's permission.
package org.sonatype.nexus.repository.security;

import jakarta.inject.Inject;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.security.SecurityHelper;

import static com.google.common.base.Preconditions.checkNotNull;

public abstract class SecurityFacetSupport
    extends FacetSupport
    implements SecurityFacet
{
  private final RepositoryFormatSecurityContributor securityContributor;

  private final VariableResolverAdapter variableResolverAdapter;

  private final ContentPermissionChecker contentPermissionChecker;

  @Inject
  private SecurityHelper securityHelper;

  protected SecurityFacetSupport(
      final RepositoryFormatSecurityContributor securityContributor,
      final VariableResolverAdapter variableResolverAdapter,
      final ContentPermissionChecker contentPermissionChecker)
  {
    this.securityContributor = checkNotNull(securityContributor);
    this.variableResolverAdapter = checkNotNull(variableResolverAdapter);
    this.contentPermissionChecker = checkNotNull(contentPermissionChecker);
  }

  @Override
  public void ensurePermitted(final Request request) {
    String userId = securityHelper.currentUserId();
    String repositoryName = getRepository().getName();
    // The contributor and variable resolver are stored but never consulted here, so the decision
    // rests only on user, repository name and action; the real facet resolves the request's
    // variables through the adapter before checking.
    if (!contentPermissionChecker.isPermitted(userId, repositoryName, request.getAction())) {
      throw new SecurityException((userId == null ? "Anonymous user" : "User " + userId) + " may not "
          + request.getAction() + " in repository " + repositoryName);
    }
  }
}
