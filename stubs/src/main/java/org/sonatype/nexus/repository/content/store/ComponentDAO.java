// Stand-in for the host program's API: MyBatis mapper of ${format}_component (statements in ComponentDAO.xml).
package org.sonatype.nexus.repository.content.store;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.ibatis.annotations.Param;

public interface ComponentDAO
{
  void createSchema();

  @Nullable
  ComponentData readCoordinate(
      @Param("repositoryId") int repositoryId,
      @Param("namespace") String namespace,
      @Param("name") String name,
      @Param("version") String version);

  @Nullable
  ComponentData readComponent(@Param("componentId") int componentId);

  List<ComponentData> browseComponents(@Param("repositoryId") int repositoryId);

  void createComponent(ComponentData component);

  void updateComponentAttributes(ComponentData component);

  int deleteComponent(@Param("componentId") int componentId);
}
