/*
 * Serves, stores and describes the assets of a hosted repository. Downloads resolve coordinates
 * from the matched path tokens and return the asset or a 404. Uploads store only non-empty
 * payloads. The JSON methods build maps keyed by asset filename, whose values are either absolute
 * URLs (the repository URL plus a slash-prefixed hosted path) or MD5 checksums. They serialize
 * these maps with the shared mapper and return null when no matching asset exists. getPrefixedPath
 * is applied to every lookup and URL so both use the same path form.
 */
package com.telralix.nexus.repository.conan.internal.datastore.hosted;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.ConanCoords;
import com.telralix.nexus.repository.conan.internal.hosted.ConanHostedFacet;
import com.telralix.nexus.repository.conan.internal.hosted.ConanHostedHelper;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.MissingBlobException;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.AssetBlob;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Qualifier("conan")
@Scope("prototype")
public class ConanHostedFacetImpl
    extends FacetSupport
    implements ConanHostedFacet
{
  @Override
  public Response get(final Context context) {
    log.debug("Request {}", context.getRequest().getPath());
    // Coordinates come from the tokens captured by the matching route, and the asset kind comes
    // from a context attribute. A found asset becomes a 200 response carrying its content, and an
    // absent one becomes a 404.
    ConanCoords coords = ConanHostedHelper
        .convertFromState(context.getAttributes().require(TokenMatcher.State.class));
    AssetKind kind = context.getAttributes().require(AssetKind.class);

    return getRepository().facet(ConanContentFacet.class)
        .getAsset(coords, kind)
        .map(FluentAsset::download)
        .map(HttpResponses::ok)
        .orElseGet(HttpResponses::notFound);
  }

  @Override
  public Response upload(final ConanCoords coords, final Payload payload, final AssetKind assetKind)
      throws IOException
  {
    Preconditions.checkNotNull(coords);
    Preconditions.checkNotNull(payload);
    Preconditions.checkNotNull(assetKind);

    // A payload whose size is zero or less is not stored, yet the caller still gets 200 OK.
    if (payload.getSize() > 0) {
      facet(ConanContentFacet.class).putPackage(payload, coords, assetKind).download();
    }
    else {
      log.debug("Skipping upload with empty payload: {}, {}", coords, assetKind);
    }

    return HttpResponses.ok();
  }

  @Override
  public String getUploadUrlAsJson(final ConanCoords coords, final Set<String> assetsToUpload)
      throws JsonProcessingException
  {
    return ConanHostedHelper.getUploadUrlAsJson(coords, assetsToUpload, getRepository());
  }

  @Override
  public String getDownloadUrlAsJson(final ConanCoords coords) throws JsonProcessingException {
    // A null or empty sha selects the recipe-level asset kinds, and any other sha selects the
    // package-level kinds. Both branches return null when none of the kinds exist.
    if (StringUtils.isEmpty(coords.getSha())) {
      final Map<String, String> downloadUrls =
          generateDownloadUrls(DOWNLOAD_URL_ASSET_KINDS, coords, getRepository());
      if (downloadUrls.isEmpty()) {
        return null;
      }
      return ConanHostedHelper.MAPPER.writeValueAsString(downloadUrls);
    }
    else {
      return generateDownloadPackagesUrlsAsJson(coords, getRepository());
    }
  }

  @Override
  public String getDigestAsJson(final ConanCoords coords) throws JsonProcessingException {
    final String repositoryUrl = getRepository().getUrl();
    return generateDigestAsJson(coords, repositoryUrl);
  }

  @Override
  public String generatePackageSnapshotAsJson(final ConanCoords coords) throws JsonProcessingException {
    // Paths are computed for every package asset kind without checking existence. Collectors.toMap
    // throws if two kinds share a filename.
    final Map<String, String> downloadUrls =
        DOWNLOAD_URL_PACKAGE_ASSET_KINDS.stream()
            .collect(Collectors.toMap(AssetKind::getFilename,
                assetKind -> ConanHostedHelper.getHostedAssetPath(coords, assetKind)));
    // Kinds whose asset is missing get a null hash and are dropped, so the snapshot lists only
    // assets that are actually stored.
    final Map<String, String> packageSnapshot = downloadUrls.entrySet().stream().flatMap(
        entry -> {
          final String hash = getHash(entry.getValue());
          return hash != null ? Stream.of(Pair.of(entry.getKey(), hash)) : Stream.empty();
        }
    ).collect(Collectors.toMap(Pair::getKey, Pair::getValue));

    // When no package asset is found, the result is null rather than an empty JSON object.
    if (packageSnapshot.isEmpty()) {
      return null;
    }

    return ConanHostedHelper.MAPPER.writeValueAsString(packageSnapshot);
  }

  @Nullable
  private String generateDownloadPackagesUrlsAsJson(
      final ConanCoords coords,
      final Repository repository)
      throws JsonProcessingException
  {
    final Map<String, String> downloadUrls =
        generateDownloadUrls(DOWNLOAD_URL_PACKAGE_ASSET_KINDS, coords, repository);
    if (downloadUrls.isEmpty()) {
      return null;
    }
    return ConanHostedHelper.MAPPER.writeValueAsString(downloadUrls);
  }

  /**
   * The path is slash-prefixed before lookup. A missing asset gives null, while an asset with no
   * blob is logged and raises MissingBlobException. The result is the blob's checksum stored under
   * the MD5 algorithm name.
   */
  @Nullable
  public String getHash(final String path) {
    Preconditions.checkNotNull(path);

    final Optional<FluentAsset> assetOptional = getRepository().facet(ContentFacet.class).assets()
        .path(getPrefixedPath(path)).find();

    if (!assetOptional.isPresent()) {
      return null;
    }

    final Optional<AssetBlob> blobOptional = assetOptional.get().blob();
    if (!blobOptional.isPresent()) {
      log.error("Cannot get hash for blob, blob is missing for asset with path: {}", getPrefixedPath(path));
      throw new MissingBlobException(null);
    }

    return blobOptional.get().checksums().get(HashAlgorithm.MD5.name());
  }

  private Map<String, String> generateDownloadUrls(
      final List<AssetKind> assetKinds,
      final ConanCoords coords,
      final Repository repository)
  {
    // Existence is checked through getRepository() while the URL uses the repository argument;
    // every caller shown passes getRepository(). For example, a repository URL R and hosted path
    // x/y give R/x/y.
    return assetKinds.stream().filter(
        assetKind -> getRepository().facet(ContentFacet.class).assets()
          .path(getPrefixedPath(ConanHostedHelper.getHostedAssetPath(coords, assetKind))).find().isPresent())
        .collect(Collectors.toMap(
            AssetKind::getFilename,
            assetKind -> repository.getUrl() + getPrefixedPath(ConanHostedHelper.getHostedAssetPath(coords, assetKind))));
  }

  /**
   * The digest always holds just the manifest entry, built without checking that the manifest
   * exists.
   */
  private String generateDigestAsJson(final ConanCoords coords, final String repositoryUrl)
      throws JsonProcessingException
  {
    final Map<String, String> digest = new HashMap<>();
    digest.put(AssetKind.CONAN_MANIFEST.getFilename(),
        repositoryUrl + getPrefixedPath(ConanHostedHelper.getHostedAssetPath(coords, AssetKind.CONAN_MANIFEST))
    );
    return ConanHostedHelper.MAPPER.writeValueAsString(digest);
  }

  /**
   * A leading slash is added only if missing: "x/y" becomes "/x/y", "/x/y" is unchanged, and an
   * empty string becomes "/".
   */
  private String getPrefixedPath(final String path) {
    if (!path.startsWith("/")) {
      return "/" + path;
    }

    return path;
  }
}
