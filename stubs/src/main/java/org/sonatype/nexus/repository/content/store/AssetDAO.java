// Stand-in for the host program's API: MyBatis mapper of ${format}_asset (statements in AssetDAO.xml).
package org.sonatype.nexus.repository.content.store;

import java.time.OffsetDateTime;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.ibatis.annotations.Param;

public interface AssetDAO
{
  void createSchema();

  @Nullable
  AssetData readPath(@Param("repositoryId") int repositoryId, @Param("path") String path);

  List<AssetData> browseComponentAssets(@Param("repositoryId") int repositoryId, @Param("componentId") int componentId);

  void createAsset(AssetData asset);

  void updateAsset(AssetData asset);

  void lastDownloaded(@Param("assetId") int assetId, @Param("lastDownloaded") OffsetDateTime lastDownloaded);

  int deleteAsset(@Param("assetId") int assetId);
}
