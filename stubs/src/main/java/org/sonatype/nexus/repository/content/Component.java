// Stand-in for the host program's API: a versioned item of a repository, grouping assets.
package org.sonatype.nexus.repository.content;

public interface Component
    extends RepositoryContent
{
  /**
   * The namespace; "" when there is none.
   */
  String namespace();

  String name();

  String version();
}
