/*
 * Looks up the newest recipe revision for the Conan coordinates in the request and returns it as
 * JSON. The content facet is fetched first and the token state is turned into coordinates. The
 * facet then finds the component holding the latest recipe revision, and ConanRevisionsHelper
 * builds a RevisionInfo from that component for the mapper to serialise.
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

import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

/**
 * Used to fetch the latest recipe revision. Returns the revision info as JSON. 404 if not found
 */
@Named
@Singleton
public class ConanHostedRevisionsGetLatestRecipeRevisionHandler
    implements Handler
{
  private final ObjectMapper objectMapper;

  @Inject
  public ConanHostedRevisionsGetLatestRecipeRevisionHandler(final ObjectMapper objectMapper) {
    this.objectMapper = Preconditions.checkNotNull(objectMapper);
  }

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws JsonProcessingException {
    // Reading the facet before the path state does not change the result; both come from the same
    // request context.
    ConanContentFacet conanContentFacet = context.getRepository().facet(ConanContentFacet.class);
    TokenMatcher.State state = context.getAttributes().require(TokenMatcher.State.class);
    ConanRevisionsCoords coords = ConanRevisionsHelper.convertFromState(state);

    // The latest-binaries handler calls this same facet query, so given the same coordinates both
    // endpoints pick the same recipe revision.
    Optional<Component> component = conanContentFacet.findComponentWithLatestRecipeRevision(coords);
    if (!component.isPresent()) {
      return HttpResponses.notFound();
    }

    // get() is reached only when the Optional is present, so it cannot throw
    // NoSuchElementException here.
    RevisionInfo revisionInfo = ConanRevisionsHelper.buildRevisionInfo(component.get());
    Payload payload = new StringPayload(objectMapper.writeValueAsString(revisionInfo), "application/json");

    return HttpResponses.ok(payload);
  }
}
