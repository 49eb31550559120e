// Stand-in for the host program's API: MyBatis mapper of ${format}_content_repository (statements in ContentRepositoryDAO.xml).
package org.sonatype.nexus.repository.content.store;

import javax.annotation.Nullable;

import org.apache.ibatis.annotations.Param;

public interface ContentRepositoryDAO
{
  void createSchema();

  void createContentRepository(@Param("name") String repositoryName);

  @Nullable
  Integer readContentRepositoryId(@Param("name") String repositoryName);
}
