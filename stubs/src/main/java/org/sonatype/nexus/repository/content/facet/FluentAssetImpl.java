// Stand-in for the host program's API: a stored asset with download, cache marks and delete.
package org.sonatype.nexus.repository.content.facet;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobId;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.MissingBlobException;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.store.AssetBlobData;
import org.sonatype.nexus.repository.content.store.AssetData;
import org.sonatype.nexus.repository.content.store.AssetStore;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.DetachedBlobPayload;

class FluentAssetImpl
    extends AssetData
    implements FluentAsset
{
  private static final String CACHE = "cache";

  private static final String LAST_VERIFIED = "last_verified";

  private final ContentFacetSupport facet;

  FluentAssetImpl(final ContentFacetSupport facet, final AssetData asset) {
    super(asset);
    this.facet = facet;
  }

  @Override
  public Content download() {
    if (blob == null) {
      throw new MissingBlobException(null);
    }
    BlobId blobId = new BlobId(blob.blobId);
    Blob stored = facet.blobStore().get(blobId);
    if (stored == null) {
      throw new MissingBlobException(blobId);
    }
    Content content = new Content(new DetachedBlobPayload(stored));
    content.getAttributes().set(Content.CONTENT_ETAG, blob.checksums().get(HashAlgorithm.SHA1.name()));
    content.getAttributes().set(Content.CONTENT_LAST_MODIFIED, blob.blobCreated);
    return content;
  }

  /**
   * Stores the time of caching under attributes "cache" / "last_verified".
   */
  @Override
  public FluentAsset markAsCached(final Payload payload) {
    // The payload is ignored here and the current time is stored; the host API takes the cache
    // info from the content's attributes instead.
    AssetStore<?> assetStore = facet.stores().assetStore;
    return assetStore.transact(() -> {
      AssetData current = reload();
      current.attributes(CACHE).set(LAST_VERIFIED, ContentFacetSupport.now().toString());
      assetStore.updateAsset(current);
      return new FluentAssetImpl(facet, current);
    });
  }

  @Override
  public FluentAsset markAsDownloaded() {
    facet.stores().assetStore.lastDownloaded(assetId, ContentFacetSupport.now());
    return new FluentAssetImpl(facet, reload());
  }

  @Override
  public boolean delete() {
    AssetStore<?> assetStore = facet.stores().assetStore;
    AssetBlobData assetBlob = blob;
    boolean deleted = assetStore.transact(() -> {
      boolean removed = assetStore.deleteAsset(assetId);
      if (assetBlob != null) {
        facet.stores().assetBlobStore.deleteAssetBlob(assetBlob.assetBlobId);
      }
      return removed;
    });
    if (assetBlob != null) {
      facet.deleteBlobFromStore(assetBlob);
    }
    return deleted;
  }

  private AssetData reload() {
    return facet.stores().assetStore.readPath(repositoryId, path)
        .orElseThrow(() -> new IllegalStateException("Asset is gone: " + path));
  }
}
