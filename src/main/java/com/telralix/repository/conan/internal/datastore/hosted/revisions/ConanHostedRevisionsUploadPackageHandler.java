/*
 * Stores an uploaded Conan package file in a hosted repository that tracks revisions. The asset
 * kind and revision coordinates must already be in the context attributes. They are passed, with
 * the request path and payload, to the repository's content facet, and the handler answers 200. A
 * request carrying the X-Checksum-Deploy header gets 404 instead, and nothing is stored for it.
 */
package com.telralix.repository.conan.internal.datastore.hosted.revisions;

import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import javax.annotation.Nonnull;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;

@Named
@Singleton
public class ConanHostedRevisionsUploadPackageHandler implements Handler
{
  private static final String X_CHECKSUM_DEPLOY = "X-Checksum-Deploy";

  @Override
  @Nonnull
  public Response handle(@Nonnull final Context context) {
    Request request = context.getRequest();
    // Only the header's presence matters, so any value, even an empty one, ends the request with
    // 404 before storage is touched.
    if (request.getHeaders().contains(X_CHECKSUM_DEPLOY)) {
      return HttpResponses.notFound();
    }

    // require throws if an earlier step did not put these values in the attributes, so the put
    // below never runs with missing coordinates.
    AssetKind assetKind = context.getAttributes().require(AssetKind.class);
    ConanRevisionsCoords conanCoords = context.getAttributes().require(ConanRevisionsCoords.class);
    ConanContentFacet conanContentFacet = context.getRepository().facet(ConanContentFacet.class);
    conanContentFacet.putRevisionsAsset(conanCoords, assetKind, request.getPath(), request.getPayload());

    return HttpResponses.ok();
  }
}
