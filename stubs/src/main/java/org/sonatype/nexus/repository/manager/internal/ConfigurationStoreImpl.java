// Stand-in for the host program's API: the configuration store, over the repository manager's configurations.
package org.sonatype.nexus.repository.manager.internal;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.ConfigurationStore;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

@Component
public class ConfigurationStoreImpl
    implements ConfigurationStore
{
  private final RepositoryManagerImpl repositoryManager;

  public ConfigurationStoreImpl(final RepositoryManagerImpl repositoryManager) {
    this.repositoryManager = checkNotNull(repositoryManager);
  }

  @Override
  public List<Configuration> readByRecipe(final String recipeName) {
    return repositoryManager.getConfigurations()
        .filter(configuration -> Objects.equals(recipeName, configuration.getRecipeName()))
        .collect(Collectors.toList());
  }

  /**
   * This stub replaces only the in-memory copy and persists nothing, so the running repository
   * keeps the configuration it was built with; the host's store writes the change to its database.
   */
  @Override
  public void update(final Configuration configuration) {
    String name = configuration.getRepositoryName();
    checkArgument(repositoryManager.configurations.containsKey(name), "No stored configuration: %s", name);
    repositoryManager.configurations.put(name, configuration.copy());
  }
}
