// Stand-in for the host program's API: reads and writes the format's assets.
package org.sonatype.nexus.repository.content.store;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Optional;

import org.sonatype.nexus.datastore.api.DataSessionSupplier;

public class AssetStore<T extends AssetDAO>
    extends ContentStoreSupport<T>
{
  public AssetStore(
      final DataSessionSupplier sessionSupplier,
      final boolean clustered,
      final String contentStoreName,
      final Class<T> daoClass)
  {
    super(sessionSupplier, clustered, contentStoreName, daoClass);
  }

  public Optional<AssetData> readPath(final int repositoryId, final String path) {
    return Optional.ofNullable(dao().readPath(repositoryId, path));
  }

  public List<AssetData> browseComponentAssets(final int repositoryId, final int componentId) {
    return dao().browseComponentAssets(repositoryId, componentId);
  }

  public void createAsset(final AssetData asset) {
    dao().createAsset(asset);
  }

  public void updateAsset(final AssetData asset) {
    dao().updateAsset(asset);
  }

  public void lastDownloaded(final int assetId, final OffsetDateTime lastDownloaded) {
    dao().lastDownloaded(assetId, lastDownloaded);
  }

  public boolean deleteAsset(final int assetId) {
    return dao().deleteAsset(assetId) > 0;
  }
}
