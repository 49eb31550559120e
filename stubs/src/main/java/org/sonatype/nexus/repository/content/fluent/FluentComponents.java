// Stand-in for the host program's API: entry to a repository's components.
package org.sonatype.nexus.repository.content.fluent;

import java.util.Collection;

public interface FluentComponents
{
  FluentComponentBuilder name(String name);

  /**
   * Every component of the repository, oldest first.
   */
  Collection<FluentComponent> browse();
}
