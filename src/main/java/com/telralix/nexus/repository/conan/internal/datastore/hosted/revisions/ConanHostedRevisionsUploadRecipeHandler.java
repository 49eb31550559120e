/*
 * Stores an uploaded recipe file for a given revision in a hosted repository, with the same steps
 * as package uploads. A request with the checksum-deploy header gets 404. Otherwise, the asset
 * kind and coords from the request attributes go with the request path and payload to
 * ConanContentFacet.putRevisionsAsset, and the reply is 200 with no body.
 */
package com.telralix.nexus.repository.conan.internal.datastore.hosted.revisions;

import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import jakarta.inject.Singleton;

import javax.annotation.Nonnull;

import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;
import org.springframework.stereotype.Component;

/**
 * Handler that processes recipe file uploads for hosted repository.
 */
@Component
@Singleton
public class ConanHostedRevisionsUploadRecipeHandler
    implements Handler
{
  /**
   * Matched by presence alone; the header's value plays no part.
   */
  private static final String X_CHECKSUM_DEPLOY = "X-Checksum-Deploy";

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) {
    final Request request = context.getRequest();
    // checksum-only deploy requests are answered with not found
    if (request.getHeaders().contains(X_CHECKSUM_DEPLOY)) {
      return HttpResponses.notFound();
    }

    // The kind distinguishes which recipe file is being stored and must already be in the
    // attributes.
    final AssetKind kind = context.getAttributes().require(AssetKind.class);
    final ConanRevisionsCoords coords = context.getAttributes().require(ConanRevisionsCoords.class);
    final ConanContentFacet facet = context.getRepository().facet(ConanContentFacet.class);

    // Recipe and package uploads share this facet call; only the kind and coords supplied by
    // routing differ.
    facet.putRevisionsAsset(coords, kind, request.getPath(), request.getPayload());
    return HttpResponses.ok();
  }
}
