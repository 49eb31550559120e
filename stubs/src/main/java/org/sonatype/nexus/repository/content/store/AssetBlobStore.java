// Stand-in for the host program's API: reads and writes the format's asset blob rows.
package org.sonatype.nexus.repository.content.store;

import org.sonatype.nexus.datastore.api.DataSessionSupplier;

public class AssetBlobStore<T extends AssetBlobDAO>
    extends ContentStoreSupport<T>
{
  public AssetBlobStore(
      final DataSessionSupplier sessionSupplier,
      final boolean clustered,
      final String contentStoreName,
      final Class<T> daoClass)
  {
    super(sessionSupplier, clustered, contentStoreName, daoClass);
  }

  public void createAssetBlob(final AssetBlobData assetBlob) {
    dao().createAssetBlob(assetBlob);
  }

  public boolean deleteAssetBlob(final int assetBlobId) {
    return dao().deleteAssetBlob(assetBlobId) > 0;
  }
}
