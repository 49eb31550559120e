package com.telralix.repository.conan.internal.security.token;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.eclipse.sisu.Description;
import org.sonatype.nexus.security.UserPrincipalsHelper;
import org.sonatype.nexus.security.authc.apikey.ApiKeyService;
import org.sonatype.nexus.security.token.BearerTokenRealm;

/**
 * Realm to support {@link ConanToken}.
 *
 */
@Named(ConanToken.NAME)
@Singleton
@Description("Conan Bearer Token Realm")
public class ConanTokenRealm
    extends BearerTokenRealm
{
  /**
   * The realm is bound to ConanToken.NAME, so it only handles keys issued for Conan tokens.
   */
  @Inject
  public ConanTokenRealm(final ApiKeyService keyStore, final UserPrincipalsHelper principalsHelper) {
    super(keyStore, principalsHelper, ConanToken.NAME);
  }

  /**
   * Anonymous users cannot authenticate with a Conan bearer token.
   */
  @Override
  protected boolean isAnonymousSupported() {
    return false;
  }
}
