/*
 * Serves the read side of Conan revisions for a hosted repository. Each public handler takes the
 * ConanRevisionsCoords that earlier routing must already have put in the request attributes and
 * queries the repository's ConanContentFacet. A ConanRevisionsHelper or
 * ConanHostedRevisionsBinariesHelper method turns the result into a model object, which is
 * returned as JSON with 200, or 404 when nothing matches. The Optional-based handlers fall through
 * to notFound when any step comes back empty, while the list handlers test for an empty list
 * explicitly. All JSON bodies go through toJsonContent, which uses the shared mapper and attaches
 * an etag.
 */
package com.telralix.nexus.repository.conan.internal.datastore.hosted.revisions;

import com.fasterxml.jackson.databind.json.JsonMapper;
import com.google.common.base.Preconditions;
import com.google.common.hash.Hashing;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsHelper;
import com.telralix.nexus.repository.conan.internal.model.revisions.FileListInfo;
import com.telralix.nexus.repository.conan.internal.model.revisions.PackageRevisionListInfo;
import com.telralix.nexus.repository.conan.internal.model.revisions.RecipeRevisionListInfo;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import javax.annotation.Nonnull;

import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.springframework.stereotype.Component;

/**
 * Handlers helping implement revisions support for hosted repository.
 */
@Component
@Singleton
public class ConanHostedRevisionsHandlers
{
  /**
   * One mapper serves every request to this singleton; Jackson mappers can be shared across
   * threads for serialization once configured.
   */
  private final JsonMapper mapper;

  @Inject
  public ConanHostedRevisionsHandlers(final JsonMapper mapper) {
    // Fails at construction instead of on the first request if no mapper is injected.
    this.mapper = Preconditions.checkNotNull(mapper);
  }

  @Nonnull
  public Response handleGetLatestPackageBinaries(@Nonnull final Context context) {
    // The coords are required, not optional: the route must have placed them in the attributes
    // before this handler runs.
    final ConanRevisionsCoords coords = context.getAttributes().require(ConanRevisionsCoords.class);
    final ConanContentFacet content = content(context);
    // Two-step lookup: it finds the component carrying the latest recipe revision, then collects
    // that component's conaninfo assets into a binaries description, so an absent component yields
    // 404 without touching assets.
    return content
        .findComponentWithLatestRecipeRevision(coords)
        .map(content::getConanInfoAssets)
        .map(ConanHostedRevisionsBinariesHelper::buildBinaries)
        .map(this::toJsonContent)
        .map(HttpResponses::ok)
        .orElseGet(HttpResponses::notFound);
  }

  @Nonnull
  public Response handleGetLatestPackageRevision(@Nonnull final Context context) {
    final ConanRevisionsCoords coords = context.getAttributes().require(ConanRevisionsCoords.class);
    // Resolves the latest revision at package level (an asset) rather than recipe level (a
    // component), then builds revision info from that asset.
    return content(context)
        .findAssetWithLatestPackageRevision(coords)
        .map(ConanRevisionsHelper::buildRevisionInfo)
        .map(this::toJsonContent)
        .map(HttpResponses::ok)
        .orElseGet(HttpResponses::notFound);
  }

  @Nonnull
  public Response handleGetLatestRecipeRevision(@Nonnull final Context context) {
    final ConanRevisionsCoords coords = context.getAttributes().require(ConanRevisionsCoords.class);
    // Same chain as the latest-package-revision handler, but the lookup returns the component
    // holding the newest recipe revision.
    return content(context)
        .findComponentWithLatestRecipeRevision(coords)
        .map(ConanRevisionsHelper::buildRevisionInfo)
        .map(this::toJsonContent)
        .map(HttpResponses::ok)
        .orElseGet(HttpResponses::notFound);
  }

  @Nonnull
  public Response handleGetPackageBinaries(@Nonnull final Context context) {
    final ConanRevisionsCoords coords = context.getAttributes().require(ConanRevisionsCoords.class);
    // Unlike the latest-binaries handler, the conaninfo lookup uses the given coords directly, so
    // the recipe revision in the request selects the binaries.
    return content(context)
        .getConanInfos(coords)
        .map(ConanHostedRevisionsBinariesHelper::buildBinaries)
        .map(this::toJsonContent)
        .map(HttpResponses::ok)
        .orElseGet(HttpResponses::notFound);
  }

  @Nonnull
  public Response handleGetPackageFileList(@Nonnull final Context context) {
    final ConanRevisionsCoords coords = context.getAttributes().require(ConanRevisionsCoords.class);
    final List<Asset> assets = content(context).findAssetsAsPackageRevisionFiles(coords);
    // An empty match is reported as 404 rather than as an empty file list.
    if (assets.isEmpty()) {
      return HttpResponses.notFound();
    }

    FileListInfo packageFiles = ConanRevisionsHelper.buildFilesInfo(assets);
    return HttpResponses.ok(toJsonContent(packageFiles));
  }

  @Nonnull
  public Response handleGetPackageRevisions(@Nonnull final Context context) {
    final ConanRevisionsCoords coords = context.getAttributes().require(ConanRevisionsCoords.class);
    final List<Asset> assets = content(context).findAssetsWithPackageRevisions(coords);
    // No revisions found for the package means 404, not an empty revision list.
    if (assets.isEmpty()) {
      return HttpResponses.notFound();
    }

    // Coords are passed alongside the assets so the helper can build the list for the requested
    // package.
    final PackageRevisionListInfo revisions = ConanRevisionsHelper.buildPackageRevisionListInfo(coords, assets);
    return HttpResponses.ok(toJsonContent(revisions));
  }

  @Nonnull
  public Response handleGetRecipeFileList(@Nonnull final Context context) {
    final ConanRevisionsCoords coords = context.getAttributes().require(ConanRevisionsCoords.class);
    final List<Asset> assets = content(context).findAssetsAsRecipeRevisionFiles(coords);
    // No files for this recipe revision means 404.
    if (assets.isEmpty()) {
      return HttpResponses.notFound();
    }

    final FileListInfo recipeFiles = ConanRevisionsHelper.buildFilesInfo(assets);
    return HttpResponses.ok(toJsonContent(recipeFiles));
  }

  @Nonnull
  public Response handleGetRecipeRevisions(@Nonnull final Context context) {
    final ConanRevisionsCoords coords = context.getAttributes().require(ConanRevisionsCoords.class);
    final List<org.sonatype.nexus.repository.content.Component> components =
        content(context).findComponentsWithRecipeRevisions(coords);
    // Components, not assets, carry recipe revisions; none found means 404.
    if (components.isEmpty()) {
      return HttpResponses.notFound();
    }

    final RecipeRevisionListInfo revisions = ConanRevisionsHelper.buildRecipeRevisionListInfo(coords, components);
    return HttpResponses.ok(toJsonContent(revisions));
  }

  /**
   * Serializes any model object to a JSON payload and tags it with an etag derived from the JSON
   * text alone. Equal JSON gives an equal etag, so clients can revalidate unchanged listings.
   */
  private Payload toJsonContent(final Object obj) {
    try {
      final String json = mapper.writeValueAsString(obj);
      Payload payload = new StringPayload(json, "application/json");
      // hashUnencodedChars hashes the string's chars directly without choosing a charset, and
      // toString gives 40 lowercase hex digits for SHA-1.
      String etag = Hashing.sha1().hashUnencodedChars(json).toString();
      Content content = new Content(payload);
      // The etag rides on the Content attributes, which is why the payload is wrapped in Content
      // instead of being returned as a bare StringPayload.
      content.getAttributes().set("etag", etag);
      return content;
    }
    catch (IOException e) {
      // Rethrown unchecked so toJsonContent can be used as a method reference inside Optional.map
      // chains.
      throw new UncheckedIOException(e);
    }
  }

  private static ConanContentFacet content(final Context context) {
    // Looked up on each call from the request's repository, so the handlers hold no per-repository
    // state.
    return context.getRepository().facet(ConanContentFacet.class);
  }
}
