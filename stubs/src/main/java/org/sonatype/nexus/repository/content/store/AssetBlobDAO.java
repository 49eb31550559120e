// Stand-in for the host program's API: MyBatis mapper of ${format}_asset_blob (statements in AssetBlobDAO.xml).
package org.sonatype.nexus.repository.content.store;

import javax.annotation.Nullable;

import org.apache.ibatis.annotations.Param;

public interface AssetBlobDAO
{
  void createSchema();

  void createAssetBlob(AssetBlobData assetBlob);

  @Nullable
  AssetBlobData readAssetBlob(@Param("assetBlobId") int assetBlobId);

  int deleteAssetBlob(@Param("assetBlobId") int assetBlobId);
}
