/*
 * Caches Conan revision assets from a remote, keyed by the request path. It relies on the
 * AssetKind and ConanRevisionsCoords attributes on the request context to decide whether content
 * is looked up or stored, and which cache controller applies.
 */
package com.telralix.repository.conan.internal.datastore.proxy.v2;

import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import java.io.IOException;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Named;

import org.sonatype.nexus.repository.cache.CacheController;
import org.sonatype.nexus.repository.content.facet.ContentProxyFacetSupport;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;

@Named
public class ConanProxyFacetV2
    extends ContentProxyFacetSupport
{
  @Nullable
  @Override
  protected Content getCachedContent(final Context context) {
    AssetKind proxyAssetKind = context.getAttributes().get(AssetKind.class);
    // Without an AssetKind the content lookup is skipped and the request is treated as not cached.
    if (proxyAssetKind == null) {
      return null;
    }
    return content().get(
        context.getRequest().getPath()).orElse(null);
  }

  @Override
  protected Content store(final Context context, final Content content)
      throws IOException
  {
    AssetKind proxyAssetKind = context.getAttributes().get(AssetKind.class);
    ConanRevisionsCoords coords = context.getAttributes().get(ConanRevisionsCoords.class);
    String path = context.getRequest().getPath();
    // If either attribute or the path is missing, the fetched content is returned without being
    // stored, so it is served but not cached.
    if (proxyAssetKind == null || coords == null || path == null) {
      log.debug("Not storing content for path {}", path);
      return content;
    }
    return content().putRevisionsAsset(coords, proxyAssetKind, path, content);
  }

  @Override
  protected String getUrl(@Nonnull final Context context) {
    // Drops the first character of the path to make it relative to the remote URL, e.g.
    // "/v2/conans/x" becomes "v2/conans/x". An empty path would throw here.
    return context.getRequest().getPath().substring(1);
  }

  @Nonnull
  @Override
  protected CacheController getCacheController(@Nonnull final Context context) {
    // Falls back to the content cache controller when there is no AssetKind or when its cache type
    // maps to no controller.
    return Optional.ofNullable(context.getAttributes().get(AssetKind.class))
        .map(AssetKind::getCacheType)
        .map(cacheControllerHolder::get)
        .orElseGet(cacheControllerHolder::getContentCacheController);
  }

  private ConanContentFacet content() {
    return getRepository().facet(ConanContentFacet.class);
  }
}
