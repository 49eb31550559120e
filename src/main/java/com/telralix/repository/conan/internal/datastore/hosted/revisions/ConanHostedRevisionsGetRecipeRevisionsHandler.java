/*
 * Serves the full set of recipe revisions for a Conan reference. The token state from the matched
 * path becomes coordinates, and the content facet returns the components carrying recipe
 * revisions. ConanRevisionsHelper combines the coordinates with those components into a
 * RecipeRevisionListInfo, which the injected mapper writes as JSON.
 */
package com.telralix.repository.conan.internal.datastore.hosted.revisions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsHelper;
import com.telralix.nexus.repository.conan.internal.model.revisions.RecipeRevisionListInfo;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

/**
 * Used to fetch all recipe revisions for specific Conan coordinates. Returns a RecipeRevisionListInfo as JSON. 404 if not found
 */
@Named
@Singleton
public class ConanHostedRevisionsGetRecipeRevisionsHandler
    implements Handler
{
  /**
   * This shared mapper is used only to turn the revision list into a JSON string.
   */
  private final ObjectMapper objectMapper;

  @Inject
  public ConanHostedRevisionsGetRecipeRevisionsHandler(final ObjectMapper objectMapper) {
    this.objectMapper = Preconditions.checkNotNull(objectMapper);
  }

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws JsonProcessingException {
    ConanContentFacet conanContentFacet = context.getRepository().facet(ConanContentFacet.class);
    TokenMatcher.State state = context.getAttributes().require(TokenMatcher.State.class);
    ConanRevisionsCoords coords = ConanRevisionsHelper.convertFromState(state);

    // Recipe revisions are read from components, while the package revisions handler reads them
    // from assets.
    List<Component> components = conanContentFacet.findComponentsWithRecipeRevisions(coords);
    // Nothing matched is signalled by an empty list, not an exception, and it maps to 404.
    if (components.isEmpty()) {
      return HttpResponses.notFound();
    }

    // The builder receives the coordinates as well as the components, the same shape as the
    // package revisions builder.
    RecipeRevisionListInfo revisions = ConanRevisionsHelper.buildRecipeRevisionListInfo(coords, components);
    String json = objectMapper.writeValueAsString(revisions);

    // The body is sent as application/json with status 200.
    return HttpResponses.ok(new StringPayload(json, "application/json"));
  }
}
