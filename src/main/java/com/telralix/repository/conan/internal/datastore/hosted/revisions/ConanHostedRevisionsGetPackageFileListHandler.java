/*
 * Lists the files stored for one package revision, chosen by the Conan coordinates in the request
 * path, and returns the list as JSON. The path token state becomes coordinates and the content
 * facet returns the matching assets. ConanRevisionsHelper folds those assets into a FileListInfo,
 * which the injected mapper serialises.
 */
package com.telralix.repository.conan.internal.datastore.hosted.revisions;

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
public class ConanHostedRevisionsGetPackageFileListHandler
    implements Handler
{
  private final ObjectMapper objectMapper;

  @Inject
  public ConanHostedRevisionsGetPackageFileListHandler(final ObjectMapper objectMapper) {
    this.objectMapper = Preconditions.checkNotNull(objectMapper);
  }

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    TokenMatcher.State state = context.getAttributes().require(TokenMatcher.State.class);
    ConanRevisionsCoords coords = ConanRevisionsHelper.convertFromState(state);

    List<Asset> assets = context.getRepository().facet(ConanContentFacet.class).findAssetsAsPackageRevisionFiles(coords);
    // Absence is signalled by an empty list rather than an Optional here, so zero matching assets
    // yields 404.
    if (assets.isEmpty()) {
      return HttpResponses.notFound();
    }

    // This is the same builder the recipe file list handler uses; only the facet query that
    // gathers the assets differs.
    FileListInfo packageFiles = ConanRevisionsHelper.buildFilesInfo(assets);
    String json = objectMapper.writeValueAsString(packageFiles);

    // The JSON string is wrapped in a StringPayload labelled application/json and sent with status
    // 200.
    return HttpResponses.ok(new StringPayload(json, "application/json"));
  }
}
