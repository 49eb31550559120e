/*
 * Adds component lookups that match the version against a pattern within one repository, name and
 * namespace.
 */
package com.telralix.nexus.repository.conan.datastore.store;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.content.store.ComponentDAO;

/**
 * Provides Conan-specific access to {@link Component} entities.
 */
public interface ConanComponentDAO
      extends ComponentDAO
{
  /**
   * Returns a single component rather than a list; the store marks this result nullable, so no
   * match yields null.
   */
  Component findLatestComponentByVersionLike(@Param("repositoryId") int repositoryId,
                                       @Param("name") String name,
                                       @Param("versionLike") String versionLike,
                                       @Param("namespace") String namespace);

  /**
   * Returns every component whose version fits versionLike, possibly none.
   */
  List<Component> findComponentsByVersionLike(@Param("repositoryId") int repositoryId,
                                               @Param("name") String name,
                                               @Param("versionLike") String versionLike,
                                               @Param("namespace") String namespace);
}
