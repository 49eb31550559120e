/*
 * Answers a request for the package binaries under the newest recipe revision of a Conan reference
 * in a hosted repository. The handler turns the route's token state into revision coordinates and
 * asks the content facet for the component holding the latest recipe revision. It then collects
 * that component's conaninfo assets, builds a map from them and serialises the map as JSON. A
 * missing component yields 404; otherwise the response is 200 with an application/json body.
 */
package com.telralix.repository.conan.internal.datastore.hosted.revisions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.internal.datastore.hosted.revisions.ConanHostedRevisionsBinariesHelper;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsHelper;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

/**
 * Holds no per-request state; the one shared instance keeps only the injected mapper.
 */
@Named
@Singleton
public class ConanHostedRevisionsGetLatestPackageBinariesHandler
    implements Handler
{
  private final ObjectMapper objectMapper;

  @Inject
  public ConanHostedRevisionsGetLatestPackageBinariesHandler(final ObjectMapper objectMapper) {
    // Guava's checkNotNull throws NullPointerException at construction if no mapper is injected,
    // so the failure shows before any request.
    this.objectMapper = Preconditions.checkNotNull(objectMapper);
  }

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    TokenMatcher.State state = context.getAttributes().require(TokenMatcher.State.class);
    ConanRevisionsCoords coords = ConanRevisionsHelper.convertFromState(state);

    // orElse(null) turns an empty Optional into null so the check below can choose the 404 path.
    Component latestRecipeRevisionComponent =
        context.getRepository().facet(ConanContentFacet.class).findComponentWithLatestRecipeRevision(coords).orElse(null);

    if (latestRecipeRevisionComponent == null) {
      return HttpResponses.notFound();
    }

    // The facet is looked up a second time here, and the query takes the component found above, so
    // this step must stay after the null check.
    List<Asset> conanInfoAssets =
        context.getRepository().facet(ConanContentFacet.class).getConanInfoAssets(latestRecipeRevisionComponent);

    Map<String, Object> binaries = ConanHostedRevisionsBinariesHelper.buildBinaries(conanInfoAssets);
    String json = objectMapper.writeValueAsString(binaries);
    Payload payload = new StringPayload(json, "application/json");

    return HttpResponses.ok(payload);
  }
}
