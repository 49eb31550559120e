/*
 * Serves the token endpoints of a Conan repository for the user bound to the current request.
 * Login creates an API key under ConanToken.NAME through the ApiKeyService and returns it. User
 * echoes the user id. Logout deletes every key of that name for the user. Logout answers 200 even
 * when no user is authenticated, so a client can always end its session without an error.
 */
package com.telralix.nexus.repository.conan.internal.security.token;

import jakarta.inject.Inject;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.sonatype.nexus.security.SecurityHelper;
import org.sonatype.nexus.security.authc.apikey.ApiKeyService;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Issues Conan tokens to authenticated users; a token is then accepted by the ConanTokenRealm.
 * A request without an authenticated user is answered 401.
 */
@Component
@Scope("prototype")
public class ConanTokenFacetImpl
    extends FacetSupport
    implements ConanTokenFacet
{
  private static final String TEXT_PLAIN = "text/plain";

  private final SecurityHelper securityHelper;

  private final ApiKeyService apiKeyService;

  @Inject
  public ConanTokenFacetImpl(final SecurityHelper securityHelper, final ApiKeyService apiKeyService) {
    // checkNotNull makes a missing dependency fail when the facet is built, not on its first
    // request.
    this.securityHelper = checkNotNull(securityHelper);
    this.apiKeyService = checkNotNull(apiKeyService);
  }

  @Override
  public Response login(final Context context) {
    String userId = securityHelper.currentUserId();
    if (userId == null) {
      return HttpResponses.unauthorized("Authentication required");
    }
    // The created key is the whole response body, sent as text/plain, so the client takes the body
    // as is for its later requests.
    return HttpResponses.ok(new StringPayload(apiKeyService.createApiKey(ConanToken.NAME, userId), TEXT_PLAIN));
  }

  @Override
  public Response user(final Context context) {
    String userId = securityHelper.currentUserId();
    if (userId == null) {
      return HttpResponses.unauthorized("Authentication required");
    }
    return HttpResponses.ok(new StringPayload(userId, TEXT_PLAIN));
  }

  @Override
  public Response logout(final Context context) {
    String userId = securityHelper.currentUserId();
    // With no user there are no keys to remove, so the call skips deletion and still answers 200
    // instead of 401.
    if (userId != null) {
      apiKeyService.deleteApiKeys(ConanToken.NAME, userId);
    }
    return HttpResponses.ok();
  }
}
