// Stand-in for the host program's API: the stored repository configurations (kept by the repository manager).
package org.sonatype.nexus.repository.config;

import java.util.List;

public interface ConfigurationStore
{
  /**
   * Copies of the stored configurations made by the recipe.
   */
  List<Configuration> readByRecipe(String recipeName);

  /**
   * Replaces the stored configuration of the same repository name; the running repository is left as it is.
   */
  void update(Configuration configuration);
}
