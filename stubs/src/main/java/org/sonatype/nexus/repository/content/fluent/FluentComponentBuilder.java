// Stand-in for the host program's API: finds or creates the component with one namespace, name and version.
package org.sonatype.nexus.repository.content.fluent;

import java.util.Optional;

public interface FluentComponentBuilder
{
  FluentComponentBuilder namespace(String namespace);

  FluentComponentBuilder version(String version);

  FluentComponentBuilder normalizedVersion(String normalizedVersion);

  /**
   * Attributes a newly created component gets under the key.
   */
  FluentComponentBuilder attributes(String key, Object value);

  Optional<FluentComponent> find();

  FluentComponent getOrCreate();
}
