/*
 * Lists the files stored for one recipe revision, chosen by the Conan coordinates in the request
 * path, and returns them as JSON. The handler gets the content facet, turns the path token state
 * into coordinates and fetches that recipe revision's assets. ConanRevisionsHelper.buildFilesInfo
 * then folds them into a FileListInfo for the injected mapper.
 */
package com.telralix.repository.conan.internal.datastore.hosted.revisions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsHelper;
import com.telralix.nexus.repository.conan.internal.model.revisions.FileListInfo;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import java.util.List;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

@Named
@Singleton
public class ConanHostedRevisionsGetRecipeFileListHandler
    implements Handler
{
  private final ObjectMapper objectMapper;

  @Inject
  public ConanHostedRevisionsGetRecipeFileListHandler(final ObjectMapper objectMapper) {
    this.objectMapper = Preconditions.checkNotNull(objectMapper);
  }

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws JsonProcessingException {
    ConanContentFacet conanContentFacet = context.getRepository().facet(ConanContentFacet.class);
    TokenMatcher.State state = context.getAttributes().require(TokenMatcher.State.class);
    ConanRevisionsCoords coords = ConanRevisionsHelper.convertFromState(state);

    // This query is the only difference from the package file list handler: it asks for recipe
    // revision files, not package revision files.
    List<Asset> assets = conanContentFacet.findAssetsAsRecipeRevisionFiles(coords);
    // An empty list means nothing matched these coordinates, and the request ends with 404.
    if (assets.isEmpty()) {
      return HttpResponses.notFound();
    }

    FileListInfo recipeFiles = ConanRevisionsHelper.buildFilesInfo(assets);
    // A JsonProcessingException from serialising is not caught here and propagates to the caller.
    String json = objectMapper.writeValueAsString(recipeFiles);

    return HttpResponses.ok(new StringPayload(json, "application/json"));
  }
}
