// Stand-in for the host program's API: the format stores a content facet works with.
package org.sonatype.nexus.repository.content.facet;

import org.sonatype.nexus.repository.content.store.AssetBlobStore;
import org.sonatype.nexus.repository.content.store.AssetStore;
import org.sonatype.nexus.repository.content.store.ComponentStore;
import org.sonatype.nexus.repository.content.store.ContentRepositoryStore;
import org.sonatype.nexus.repository.content.store.FormatStoreManager;

/**
 * Unlike the host class, carries no blob store or store names, only these four format stores.
 */
public class ContentFacetStores
{
  public final ContentRepositoryStore<?> contentRepositoryStore;

  public final ComponentStore<?> componentStore;

  public final AssetStore<?> assetStore;

  public final AssetBlobStore<?> assetBlobStore;

  public ContentFacetStores(final FormatStoreManager formatStoreManager) {
    this.contentRepositoryStore = formatStoreManager.contentRepositoryStore();
    this.componentStore = formatStoreManager.componentStore();
    this.assetStore = formatStoreManager.assetStore();
    this.assetBlobStore = formatStoreManager.assetBlobStore();
  }
}
