// Stand-in for the host program's API: looks up users (the configured ones of SecurityHelper).
package org.sonatype.nexus.security;

import jakarta.inject.Inject;

import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@Component
public class UserPrincipalsHelper
{
  private final SecurityHelper securityHelper;

  @Inject
  public UserPrincipalsHelper(final SecurityHelper securityHelper) {
    this.securityHelper = checkNotNull(securityHelper);
  }

  public boolean userExists(final String userId) {
    return securityHelper.userExists(userId);
  }
}
