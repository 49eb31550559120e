// Stand-in for the host program's API: refuses requests the repository's security facet does not permit (401/403).
package org.sonatype.nexus.repository.security;

import javax.annotation.Nonnull;

import jakarta.inject.Inject;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.security.SecurityHelper;

import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@Component
public class SecurityHandler
    extends ComponentSupport
    implements Handler
{
  private final SecurityHelper securityHelper;

  @Inject
  public SecurityHandler(final SecurityHelper securityHelper) {
    this.securityHelper = checkNotNull(securityHelper);
  }

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    try {
      context.getRepository().facet(SecurityFacet.class).ensurePermitted(context.getRequest());
    }
    catch (SecurityException e) {
      log.debug("Refused {}: {}", context.getRequest(), e.getMessage());
      return securityHelper.currentUserId() == null
          ? HttpResponses.unauthorized(e.getMessage())
          : HttpResponses.forbidden(e.getMessage());
    }
    return context.proceed();
  }
}
