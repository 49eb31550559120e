/*
 * Adds two asset queries to the base asset DAO, each scoped to one repository and one component by
 * their internal ids.
 */
package com.telralix.nexus.repository.conan.datastore.store;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.store.AssetDAO;

/**
 * Provides Conan-specific access to {@link Asset} entities.
 */
public interface ConanAssetDAO
    extends AssetDAO
{
  List<Asset> findAssetsByPathLike(@Param("repositoryId") int repositoryId,
                                   @Param("componentId") int componentId,
                                   @Param("pathLike") String pathLike);

  /**
   * kind is compared as a string, such as an AssetKind name.
   */
  List<Asset> findAssetsByComponentIdAndKind(@Param("repositoryId") int repositoryId,
                                             @Param("componentId") int componentId,
                                             @Param("kind") String kind);
}
