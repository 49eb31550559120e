/*
 * Adds two version-pattern queries to the component DAO, both filtered by repository id, name and
 * namespace. The @Param names bind each argument to the mapped statement.
 */
package com.telralix.nexus.repository.datastore.store;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.content.store.ComponentDAO;

public interface ConanComponentDAO
    extends ComponentDAO
{
  /**
   * Returns a single Component for the version pattern, where findComponentsByVersionLike returns
   * a list.
   */
  Component findLatestComponentByVersionLike(
      @Param("repositoryId") int repositoryId,
      @Param("name") String name,
      @Param("versionLike") String versionLike,
      @Param("namespace") String namespace
  );

  /**
   * Takes the same four filters but returns every matching component.
   */
  List<Component> findComponentsByVersionLike(
      @Param("repositoryId") int repositoryId,
      @Param("name") String name,
      @Param("versionLike") String versionLike,
      @Param("namespace") String namespace
  );
}
