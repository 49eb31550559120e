/*
 * Returns the binaries listing for the package revision named by the request's Conan coordinates,
 * as JSON. The handler turns the path token state into coordinates and asks the content facet for
 * the matching conaninfo assets. It passes them to ConanHostedRevisionsBinariesHelper to build a
 * map, which the injected mapper serialises. Unlike the latest-binaries handler, the coordinates
 * go straight to the facet, with no component lookup in between.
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
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

@Named
@Singleton
public class ConanHostedRevisionsGetPackageBinariesHandler
    implements Handler
{
  private final ObjectMapper objectMapper;

  @Inject
  public ConanHostedRevisionsGetPackageBinariesHandler(final ObjectMapper objectMapper) {
    this.objectMapper = Preconditions.checkNotNull(objectMapper);
  }

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    TokenMatcher.State state = context.getAttributes().require(TokenMatcher.State.class);
    ConanRevisionsCoords coords = ConanRevisionsHelper.convertFromState(state);

    Optional<List<Asset>> conanInfos = context.getRepository().facet(ConanContentFacet.class).getConanInfos(coords);

    // Only an absent Optional gives 404; a present but empty list still reaches the helper, and
    // the result is returned with status 200.
    if (!conanInfos.isPresent()) {
      return HttpResponses.notFound();
    }

    Map<String, Object> binaries = ConanHostedRevisionsBinariesHelper.buildBinaries(conanInfos.get());
    Payload payload = new StringPayload(objectMapper.writeValueAsString(binaries), "application/json");

    return HttpResponses.ok(payload);
  }
}
