/*
 * Conan asset DAO that adds two asset queries, each scoped to one repository and one component.
 */
package com.telralix.nexus.repository.datastore.store;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.store.AssetDAO;

public interface ConanAssetDAO
    extends AssetDAO
{
  /**
   * Each argument is bound to the mapped query by the name given in its Param annotation.
   */
  List<Asset> findAssetsByPathLike(
      @Param("repositoryId") int repositoryId,
      @Param("componentId") int componentId,
      @Param("pathLike") String pathLike);

  List<Asset> findAssetsByComponentIdAndKind(
      @Param("repositoryId") int repositoryId,
      @Param("componentId") int componentId,
      @Param("kind") String kind);
}
