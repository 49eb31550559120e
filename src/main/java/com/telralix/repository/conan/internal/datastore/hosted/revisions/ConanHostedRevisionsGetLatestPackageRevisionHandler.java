/*
 * Resolves the newest package revision for the Conan coordinates carried in the request path and
 * returns it as JSON. Coordinates come from the token matcher state and the content facet finds
 * the matching asset. ConanRevisionsHelper turns that asset into a RevisionInfo, which the
 * injected mapper serialises.
 */
package com.telralix.repository.conan.internal.datastore.hosted.revisions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsHelper;
import com.telralix.nexus.repository.conan.internal.model.revisions.RevisionInfo;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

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

/**
 * Used to fetch the latest package revision. Returns the revision info as JSON. 404 if not found
 */
@Named
@Singleton
public class ConanHostedRevisionsGetLatestPackageRevisionHandler
    implements Handler
{
  private final ObjectMapper objectMapper;

  @Inject
  public ConanHostedRevisionsGetLatestPackageRevisionHandler(final ObjectMapper objectMapper) {
    this.objectMapper = Preconditions.checkNotNull(objectMapper);
  }

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws JsonProcessingException {
    // require expects the route's matcher to have stored its token state; the coordinates built
    // from it select which package's revisions are searched.
    TokenMatcher.State state = context.getAttributes().require(TokenMatcher.State.class);
    ConanRevisionsCoords coords = ConanRevisionsHelper.convertFromState(state);

    Optional<Asset> latestPackageRevision =
        context.getRepository().facet(ConanContentFacet.class).findAssetWithLatestPackageRevision(coords);

    // An empty Optional means no asset carries a package revision for these coordinates, so the
    // handler stops before building any body.
    if (!latestPackageRevision.isPresent()) {
      return HttpResponses.notFound();
    }

    // Revision info is built from the asset itself, whereas the latest recipe revision handler
    // builds it from a component.
    RevisionInfo revisionInfo = ConanRevisionsHelper.buildRevisionInfo(latestPackageRevision.get());
    // writeValueAsString can throw JsonProcessingException, the only checked exception this method
    // declares.
    Payload payload = new StringPayload(objectMapper.writeValueAsString(revisionInfo), "application/json");

    return HttpResponses.ok(payload);
  }
}
