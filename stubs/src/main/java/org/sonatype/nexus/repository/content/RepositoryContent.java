// Stand-in for the host program's API: what components and assets have in common.
package org.sonatype.nexus.repository.content;

import java.time.OffsetDateTime;

import org.sonatype.nexus.common.collect.NestedAttributesMap;

public interface RepositoryContent
{
  /**
   * All attributes; each top-level key (e.g. "conan") holds a map.
   */
  NestedAttributesMap attributes();

  /**
   * The attributes under the key, created (empty) when absent.
   */
  NestedAttributesMap attributes(String key);

  OffsetDateTime created();
}
