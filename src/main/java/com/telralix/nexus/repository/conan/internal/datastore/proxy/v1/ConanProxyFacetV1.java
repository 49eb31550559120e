package com.telralix.nexus.repository.conan.internal.datastore.proxy.v1;

import com.fasterxml.jackson.core.type.TypeReference;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.ConanAssetHelper;
import com.telralix.nexus.repository.conan.ConanCoords;
import com.telralix.nexus.repository.conan.internal.hosted.ConanHostedHelper;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.sonatype.nexus.repository.cache.CacheController;
import org.sonatype.nexus.repository.content.facet.ContentProxyFacetSupport;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Proxy facet of Conan v1 repositories, the v1 twin of ConanProxyFacetV2. Answers are cached under
 * the v1 asset paths of the request's coordinates and kind; a request without an AssetKind (search,
 * list binaries) is passed through and not cached.
 *
 * The download_urls and digest answers map file names to URLs. They are stored as the remote sent
 * them, so that the files can later be fetched from the URLs the remote gave, and every copy that
 * leaves this facet (cached or fresh) maps each file name to this repository's own URL of the file.
 */
@Component
@Scope("prototype")
public class ConanProxyFacetV1
    extends ContentProxyFacetSupport
{
  private static final String JSON = "application/json";

  private static final TypeReference<Map<String, String>> URL_MAP = new TypeReference<Map<String, String>>() { };

  /**
   * Kinds whose answers map file names to file URLs, in the order a file's remote URL is looked up.
   */
  private static final Set<AssetKind> URL_KINDS = EnumSet.of(AssetKind.DOWNLOAD_URL, AssetKind.DIGEST);

  /**
   * Kinds stored only when their MD5 verifies against the stored manifest of the same directory.
   */
  private static final Set<AssetKind> METADATA_KINDS = EnumSet.of(AssetKind.CONAN_FILE, AssetKind.CONAN_INFO);

  @Nullable
  @Override
  protected Content getCachedContent(final Context context) throws IOException {
    AssetKind assetKind = context.getAttributes().get(AssetKind.class);
    // With no AssetKind (search or list binaries) nothing is ever cached, so the remote is asked
    // every time.
    if (assetKind == null) {
      return null;
    }
    ConanCoords coords = coords(context);
    Optional<Content> cached = content().getAsset(coords, assetKind).map(FluentAsset::download);
    // Cached download_urls and digest answers are rewritten on every read; the stored copy keeps
    // the remote's URLs.
    return cached.isPresent() ? toClient(cached.get(), coords, assetKind) : null;
  }

  /**
   * conanfile.py and conaninfo.txt go through putMetadata, which stores them only when they verify
   * against the manifest; unverified, they are still returned to the client. Every other kind is
   * stored as a package asset.
   */
  @Override
  protected Content store(final Context context, final Content content) throws IOException {
    AssetKind assetKind = context.getAttributes().get(AssetKind.class);
    // Returned unchanged, so the client still gets the remote's answer.
    if (assetKind == null) {
      log.debug("Not storing content for path {}", context.getRequest().getPath());
      return content;
    }
    ConanCoords coords = coords(context);

    if (METADATA_KINDS.contains(assetKind)) {
      // The content is read twice (verify and store, or answer), so it is held in memory; these
      // files are small.
      Content held;
      try (InputStream in = content.openInputStream()) {
        // The in-memory copy keeps the original's attributes, so cache details still reach
        // putMetadata.
        held = withPayload(content, new BytesPayload(in.readAllBytes(), content.getContentType()));
      }
      Optional<FluentAsset> stored = content().putMetadata(held, coords, assetKind);
      // Empty when the MD5 did not verify. Nothing is stored then, and the next request goes to
      // the remote again.
      if (stored.isPresent()) {
        return stored.get().download();
      }
      log.debug("Not storing unverified {} for {}", assetKind, coords);
      return held;
    }

    // Stored as received, so getUrl can later read the remote's URLs; only the copy that is
    // returned is rewritten.
    return toClient(content().putPackage(content, coords, assetKind).download(), coords, assetKind);
  }

  /**
   * A stored file is fetched from the URL the remote gave for its name in the download_urls (or
   * else the digest) answer stored for the same coordinates. Everything else, and a file no stored
   * answer names, is fetched at the request path relative to the remote URL.
   */
  @Override
  protected String getUrl(@Nonnull final Context context) {
    // Drops the leading slash so the path resolves against the remote URL;
    // "/conans/g/p/1.3/stable/conanfile.py" becomes "conans/g/p/1.3/stable/conanfile.py".
    String requestPath = context.getRequest().getPath().substring(1);
    AssetKind assetKind = context.getAttributes().get(AssetKind.class);
    // Only kinds with a file name can appear in a listing; every other kind is fetched at the
    // request path.
    if (assetKind == null || !ConanAssetHelper.ASSET_KIND_FILENAMES.containsValue(assetKind)) {
      return requestPath;
    }
    ConanCoords coords = coords(context);
    // EnumSet iterates in declaration order, so download_urls is tried before digest.
    for (AssetKind urlKind : URL_KINDS) {
      Optional<FluentAsset> listing = content().getAsset(coords, urlKind);
      if (listing.isPresent()) {
        try {
          // A URL found here is returned exactly as the remote gave it, in place of the relative
          // request path.
          String url = readUrls(listing.get().download()).get(assetKind.getFilename());
          if (url != null) {
            return url;
          }
        }
        catch (IOException e) {
          // A listing that cannot be read is skipped. The next kind is tried, then the request
          // path.
          log.warn("Unable to read {} of {}", urlKind, coords, e);
        }
      }
    }
    log.debug("No remote URL stored for {} of {}, fetching {}", assetKind, coords, requestPath);
    return requestPath;
  }

  @Nonnull
  @Override
  protected CacheController getCacheController(@Nonnull final Context context) {
    // Uses the content cache controller when there is no AssetKind, or when its cache type has no
    // registered controller.
    return Optional.ofNullable(context.getAttributes().get(AssetKind.class))
        .map(AssetKind::getCacheType)
        .map(cacheControllerHolder::get)
        .orElseGet(cacheControllerHolder::getContentCacheController);
  }

  /**
   * The copy of an answer that goes to the client: download_urls and digest answers with their
   * file URLs pointed at this repository, every other kind as it is.
   */
  private Content toClient(final Content content, final ConanCoords coords, final AssetKind assetKind)
      throws IOException
  {
    if (!URL_KINDS.contains(assetKind)) {
      return content;
    }
    // TreeMap sorts by file name, so the rewritten JSON always has the same key order.
    Map<String, String> proxyUrls = new TreeMap<>();
    for (String fileName : readUrls(content).keySet()) {
      AssetKind fileKind = ConanAssetHelper.ASSET_KIND_FILENAMES.get(fileName);
      // Only names in ASSET_KIND_FILENAMES survive the rewrite; the remote's URL values are all
      // dropped.
      if (fileKind == null) {
        // This repository has no route for such a file, so it is left out.
        log.debug("Leaving unknown file {} of {} out", fileName, coords);
        continue;
      }
      // Each file URL is this repository's URL plus the hosted asset path of the file's kind for
      // the same coordinates.
      proxyUrls.put(fileName, getRepository().getUrl() + "/" + ConanHostedHelper.getHostedAssetPath(coords, fileKind));
    }
    return withPayload(content, new StringPayload(ConanHostedHelper.MAPPER.writeValueAsString(proxyUrls), JSON));
  }

  private static Map<String, String> readUrls(final Content content) throws IOException {
    try (InputStream in = content.openInputStream()) {
      return ConanHostedHelper.MAPPER.readValue(in, URL_MAP);
    }
  }

  /**
   * A content of the given payload that keeps the attributes (cache and asset details) of the
   * original.
   */
  private static Content withPayload(final Content original, final Payload payload) {
    Content content = new Content(payload);
    // The attribute entries are copied into the new content; the original content is left
    // unchanged.
    content.getAttributes().backing().putAll(original.getAttributes().backing());
    return content;
  }

  private static ConanCoords coords(final Context context) {
    // require fails when the route set no token state; every route of this facet matches with a
    // TokenMatcher.
    return ConanHostedHelper.convertFromState(context.getAttributes().require(TokenMatcher.State.class));
  }

  private ConanContentFacet content() {
    return getRepository().facet(ConanContentFacet.class);
  }
}
