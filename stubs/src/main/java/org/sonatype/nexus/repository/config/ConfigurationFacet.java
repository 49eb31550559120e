// Stand-in for the host program's API: reads a section of a repository configuration as a typed object.
package org.sonatype.nexus.repository.config;

import org.sonatype.nexus.repository.Facet;

@Facet.Exposed
public interface ConfigurationFacet
    extends Facet
{
  /**
   * The attributes of the section converted to the type (an absent section reads as empty).
   *
   * @throws IllegalArgumentException if the attributes do not fit the type
   */
  <T> T readSection(Configuration configuration, String section, Class<T> type);

  /**
   * @throws IllegalArgumentException if the attributes of the section do not fit the type
   */
  void validateSection(Configuration configuration, String section, Class<?> type);
}
