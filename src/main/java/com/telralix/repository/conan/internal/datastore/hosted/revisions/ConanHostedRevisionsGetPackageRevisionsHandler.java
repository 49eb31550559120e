/*
 * Returns every package revision recorded for the Conan coordinates in the request as one JSON
 * list. The handler reads the content facet and the path token state, then turns the state into
 * coordinates. It asks the facet for the assets holding package revisions and hands both the
 * coordinates and those assets to ConanRevisionsHelper, which builds a PackageRevisionListInfo for
 * serialising.
 */
package com.telralix.repository.conan.internal.datastore.hosted.revisions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsHelper;
import com.telralix.nexus.repository.conan.internal.model.revisions.PackageRevisionListInfo;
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
public class ConanHostedRevisionsGetPackageRevisionsHandler
    implements Handler
{
  private final ObjectMapper objectMapper;

  @Inject
  public ConanHostedRevisionsGetPackageRevisionsHandler(final ObjectMapper objectMapper) {
    this.objectMapper = Preconditions.checkNotNull(objectMapper);
  }

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws JsonProcessingException {
    ConanContentFacet conanContentFacet = context.getRepository().facet(ConanContentFacet.class);
    TokenMatcher.State state = context.getAttributes().require(TokenMatcher.State.class);
    ConanRevisionsCoords coords = ConanRevisionsHelper.convertFromState(state);

    List<Asset> assets = conanContentFacet.findAssetsWithPackageRevisions(coords);
    // No matching assets gives 404 rather than a body holding an empty list.
    if (assets.isEmpty()) {
      return HttpResponses.notFound();
    }

    // This builder receives the coordinates as well as the assets, unlike buildFilesInfo, which
    // receives only assets.
    PackageRevisionListInfo revisions = ConanRevisionsHelper.buildPackageRevisionListInfo(coords, assets);
    // A JsonProcessingException from serialising is not caught and leaves handle as declared.
    String json = objectMapper.writeValueAsString(revisions);

    return HttpResponses.ok(new StringPayload(json, "application/json"));
  }
}
