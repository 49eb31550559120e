package com.telralix.nexus.repository.conan.internal.hosted.v1;

import java.io.InputStream;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.ConanCoords;
import com.telralix.nexus.repository.conan.internal.hosted.ConanHostedFacet;
import com.telralix.nexus.repository.conan.internal.hosted.ConanHostedHelper;

import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

/**
 * Handlers of the Conan v1 API of hosted repositories, each a call of the repository's
 * ConanHostedFacet with the coordinates of the matched route.
 */
public class ConanHostedHandlers
{
  /**
   * Content type of every JSON answer from these handlers.
   */
  private static final String JSON = "application/json";

  private ConanHostedHandlers() {
  }

  /**
   * The body maps each file name to upload to its size; the answer maps it to its upload URL.
   */
  public static final Handler uploadUrl = context -> {
    Map<String, Object> files;
    try (InputStream in = context.getRequest().getPayload().openInputStream()) {
      // A body that is not a JSON object makes readValue throw. Only the keys are used; the sizes
      // are read but ignored.
      files = ConanHostedHelper.MAPPER.readValue(in, new TypeReference<Map<String, Object>>() { });
    }
    // The input stream is already closed by the time the facet builds the URLs.
    String json = hostedFacet(context).getUploadUrlAsJson(coords(context), files.keySet());
    return HttpResponses.ok(new StringPayload(json, JSON));
  };

  /**
   * Stores the request body as the file of the route's AssetKind.
   */
  public static final Handler uploadContentHandler = context -> {
    Payload payload = context.getRequest().getPayload();
    // require throws when the route set no AssetKind, so this handler only fits routes that set
    // one.
    AssetKind assetKind = context.getAttributes().require(AssetKind.class);
    return hostedFacet(context).upload(coords(context), payload, assetKind);
  };

  public static final Handler getDigest = context ->
      HttpResponses.ok(new StringPayload(hostedFacet(context).getDigestAsJson(coords(context)), JSON));

  public static final Handler getDownloadUrl = context ->
      jsonOrNotFound(hostedFacet(context).getDownloadUrlAsJson(coords(context)));

  /**
   * The facet builds the whole response from the context, including the not-found case.
   */
  public static final Handler getAssets = context -> hostedFacet(context).get(context);

  public static final Handler getPackageSnapshot = context ->
      jsonOrNotFound(hostedFacet(context).generatePackageSnapshotAsJson(coords(context)));

  /**
   * Throws when the repository has no ConanHostedFacet, so these handlers only fit hosted
   * repositories.
   */
  private static ConanHostedFacet hostedFacet(final Context context) {
    return context.getRepository().facet(ConanHostedFacet.class);
  }

  /**
   * Coordinates come from the tokens of the matched route, so the route must be a TokenMatcher
   * route.
   */
  private static ConanCoords coords(final Context context) {
    return ConanHostedHelper.convertFromState(context.getAttributes().require(TokenMatcher.State.class));
  }

  /**
   * The facet answers null when none of the listed assets exists.
   */
  private static Response jsonOrNotFound(final String json) {
    return json == null ? HttpResponses.notFound() : HttpResponses.ok(new StringPayload(json, JSON));
  }
}
