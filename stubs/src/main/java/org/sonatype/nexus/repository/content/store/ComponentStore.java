// Stand-in for the host program's API: reads and writes the format's components.
package org.sonatype.nexus.repository.content.store;

import java.util.List;
import java.util.Optional;

import org.sonatype.nexus.datastore.api.DataSessionSupplier;

public class ComponentStore<T extends ComponentDAO>
    extends ContentStoreSupport<T>
{
  public ComponentStore(
      final DataSessionSupplier sessionSupplier,
      final boolean clustered,
      final String contentStoreName,
      final Class<T> daoClass)
  {
    super(sessionSupplier, clustered, contentStoreName, daoClass);
  }

  public Optional<ComponentData> readCoordinate(
      final int repositoryId,
      final String namespace,
      final String name,
      final String version)
  {
    return Optional.ofNullable(dao().readCoordinate(repositoryId, namespace, name, version));
  }

  public Optional<ComponentData> readComponent(final int componentId) {
    return Optional.ofNullable(dao().readComponent(componentId));
  }

  /**
   * Every component of the content repository, oldest first.
   */
  public List<ComponentData> browseComponents(final int repositoryId) {
    return dao().browseComponents(repositoryId);
  }

  public void createComponent(final ComponentData component) {
    dao().createComponent(component);
  }

  public void updateComponentAttributes(final ComponentData component) {
    dao().updateComponentAttributes(component);
  }

  public boolean deleteComponent(final int componentId) {
    return dao().deleteComponent(componentId) > 0;
  }
}
