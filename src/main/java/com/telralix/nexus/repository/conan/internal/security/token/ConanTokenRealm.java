/*
 * Authentication realm for Conan bearer tokens that reuses the generic bearer token realm, is
 * keyed by the same name as the Conan token, and refuses anonymous access.
 */
package com.telralix.nexus.repository.conan.internal.security.token;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.sonatype.nexus.security.UserPrincipalsHelper;
import org.sonatype.nexus.security.authc.apikey.ApiKeyService;
import org.sonatype.nexus.security.token.BearerTokenRealm;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

/**
 * Realm to support {@link ConanToken}.
 *
 */
@Component
@Qualifier(ConanToken.NAME)
@Singleton
@Description("Conan Bearer Token Realm")
public class ConanTokenRealm
    extends BearerTokenRealm
{
  @Inject
  public ConanTokenRealm(final ApiKeyService apiKeyService, final UserPrincipalsHelper principalsHelper) {
    // Passing ConanToken.NAME ties this realm to the Conan token bean of the same qualifier.
    super(apiKeyService, principalsHelper, ConanToken.NAME);
  }

  /**
   * Returning false keeps anonymous users out of this realm.
   */
  @Override
  protected boolean isAnonymousSupported() {
    return false;
  }
}
