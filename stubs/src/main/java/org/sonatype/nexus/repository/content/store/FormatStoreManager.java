// Stand-in for the host program's API: the stores of one format (a bean qualified with the format's name).
package org.sonatype.nexus.repository.content.store;

import org.sonatype.nexus.repository.content.browse.store.BrowseNodeStore;

/**
 * Registered by {@link BespokeFormatStoreSupport} for its format.
 */
public class FormatStoreManager
{
  private final String format;

  private final ContentRepositoryStore<?> contentRepositoryStore;

  private final ComponentStore<?> componentStore;

  private final AssetStore<?> assetStore;

  private final AssetBlobStore<?> assetBlobStore;

  private final BrowseNodeStore<?> browseNodeStore;

  public FormatStoreManager(
      final String format,
      final ContentRepositoryStore<?> contentRepositoryStore,
      final ComponentStore<?> componentStore,
      final AssetStore<?> assetStore,
      final AssetBlobStore<?> assetBlobStore,
      final BrowseNodeStore<?> browseNodeStore)
  {
    this.format = format;
    this.contentRepositoryStore = contentRepositoryStore;
    this.componentStore = componentStore;
    this.assetStore = assetStore;
    this.assetBlobStore = assetBlobStore;
    this.browseNodeStore = browseNodeStore;
  }

  public String format() {
    return format;
  }

  public ContentRepositoryStore<?> contentRepositoryStore() {
    return contentRepositoryStore;
  }

  public ComponentStore<?> componentStore() {
    return componentStore;
  }

  public AssetStore<?> assetStore() {
    return assetStore;
  }

  public AssetBlobStore<?> assetBlobStore() {
    return assetBlobStore;
  }

  public BrowseNodeStore<?> browseNodeStore() {
    return browseNodeStore;
  }
}
