// Stand-in for the host program's API: authenticates "Authorization: Bearer" tokens issued for one token format.
package org.sonatype.nexus.security.token;

import javax.annotation.Nullable;

import org.sonatype.nexus.security.UserPrincipalsHelper;
import org.sonatype.nexus.security.authc.apikey.ApiKeyService;

import static com.google.common.base.Preconditions.checkNotNull;

public abstract class BearerTokenRealm
{
  private final ApiKeyService apiKeyService;

  private final UserPrincipalsHelper principalsHelper;

  private final String format;

  protected BearerTokenRealm(
      final ApiKeyService apiKeyService,
      final UserPrincipalsHelper principalsHelper,
      final String format)
  {
    this.apiKeyService = checkNotNull(apiKeyService);
    this.principalsHelper = checkNotNull(principalsHelper);
    this.format = checkNotNull(format);
  }

  /**
   * The user the token was issued to under this realm's format, if that user still exists; otherwise null.
   */
  @Nullable
  public String authenticate(final String token) {
    String userId = apiKeyService.findUserId(format, token);
    return userId != null && principalsHelper.userExists(userId) ? userId : null;
  }

  /**
   * Whether the realm serves anonymous users; the stand-in issues no anonymous tokens, so it only answers the question.
   */
  protected boolean isAnonymousSupported() {
    return true;
  }
}
