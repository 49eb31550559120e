// Stand-in for the host program's API: creates repositories from configurations and keeps them in memory.
package org.sonatype.nexus.repository.manager;

import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;

public interface RepositoryManager
{
  @Nullable
  Repository get(String name);

  /**
   * Copies of the stored configurations.
   */
  Stream<Configuration> getConfigurations();

  /**
   * Builds the repository with the recipe named in the configuration and starts it.
   *
   * @throws IllegalArgumentException if the name is taken or the recipe unknown; a failing facet validation
   *                                  propagates and leaves no repository behind
   */
  Repository create(Configuration configuration) throws Exception;

  /**
   * Replaces the running repository of that name by one built from the configuration.
   *
   * @throws IllegalArgumentException if no repository has that name; a failing validation leaves the old one
   */
  Repository update(Configuration configuration) throws Exception;
}
