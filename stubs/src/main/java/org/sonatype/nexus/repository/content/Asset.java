// Stand-in for the host program's API: a stored file of a repository, found by its path.
package org.sonatype.nexus.repository.content;

import java.util.Optional;

public interface Asset
    extends RepositoryContent
{
  /**
   * The path within the repository, starting with "/".
   */
  String path();

  String kind();

  Optional<Component> component();

  Optional<AssetBlob> blob();
}
