// Stand-in for the host program's API: the stores of one format (a bean qualified with the format's name).
package org.sonatype.nexus.repository.content.store;

/**
 * Registered by {@link BespokeFormatStoreSupport} for its format.
 */
public class FormatStoreManager
{
  private final ContentRepositoryStore<?> contentRepositoryStore;

  private final ComponentStore<?> componentStore;

  private final AssetStore<?> assetStore;

  private final AssetBlobStore<?> assetBlobStore;

  public FormatStoreManager(
      final ContentRepositoryStore<?> contentRepositoryStore,
      final ComponentStore<?> componentStore,
      final AssetStore<?> assetStore,
      final AssetBlobStore<?> assetBlobStore)
  {
    this.contentRepositoryStore = contentRepositoryStore;
    this.componentStore = componentStore;
    this.assetStore = assetStore;
    this.assetBlobStore = assetBlobStore;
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
}
