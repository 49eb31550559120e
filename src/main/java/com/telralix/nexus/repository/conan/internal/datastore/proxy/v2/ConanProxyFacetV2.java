/*
 * Proxy facet that caches Conan revisions content fetched upstream in the repository's Conan
 * content store. It depends on request attributes set earlier in the chain: an AssetKind decides
 * whether a cache lookup happens and which cache controller applies, and ConanRevisionsCoords are
 * also needed to store. The upstream URL is the request path without its leading slash. The
 * prototype scope gives each repository its own instance.
 */
package com.telralix.nexus.repository.conan.internal.datastore.proxy.v2;

import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import java.io.IOException;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.sonatype.nexus.repository.cache.CacheController;
import org.sonatype.nexus.repository.content.facet.ContentProxyFacetSupport;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ConanProxyFacetV2
    extends ContentProxyFacetSupport
{
  @Nullable
  @Override
  protected Content getCachedContent(final Context context) {
    // Without an AssetKind attribute no lookup is made and null is returned, meaning nothing
    // cached.
    AssetKind proxyAssetKind = context.getAttributes().get(AssetKind.class);
    if (proxyAssetKind == null) {
      return null;
    }
    return content().get(context.getRequest().getPath()).orElse(null);
  }

  @Override
  protected Content store(final Context context, final Content content) throws IOException {
    AssetKind proxyAssetKind = context.getAttributes().get(AssetKind.class);
    ConanRevisionsCoords coords = context.getAttributes().get(ConanRevisionsCoords.class);
    String path = context.getRequest().getPath();

    // If any required piece is missing, the fetched content is returned to the caller as is and
    // nothing is persisted.
    if (proxyAssetKind == null || coords == null || path == null) {
      log.debug("Not storing content for path {}", path);
      return content;
    }

    return content().putRevisionsAsset(coords, proxyAssetKind, path, content);
  }

  @Override
  protected String getUrl(@Nonnull final Context context) {
    // Drops the leading '/' so the path is relative to the remote base, e.g. "/conans/zlib/…"
    // becomes "conans/zlib/…"; this assumes a non-empty path.
    return context.getRequest().getPath().substring(1);
  }

  @Nonnull
  @Override
  protected CacheController getCacheController(@Nonnull final Context context) {
    // Falls back to the content cache controller both when no AssetKind is set and when the holder
    // has no controller for its cache type, since a null from map empties the Optional.
    return Optional.ofNullable(context.getAttributes().get(AssetKind.class))
        .map(AssetKind::getCacheType)
        .map(cacheControllerHolder::get)
        .orElseGet(cacheControllerHolder::getContentCacheController);
  }

  private ConanContentFacet content() {
    return getRepository().facet(ConanContentFacet.class);
  }
}
