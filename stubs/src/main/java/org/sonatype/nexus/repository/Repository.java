// Stand-in for the host program's API: a repository, made of the facets its recipe attached.
package org.sonatype.nexus.repository;

import java.util.Optional;

import org.sonatype.nexus.repository.config.Configuration;

public interface Repository
{
  String getName();

  /**
   * The repository's base URL, without a trailing slash.
   */
  String getUrl();

  Type getType();

  Format getFormat();

  Configuration getConfiguration();

  /**
   * The first attached facet that is an instance of the type.
   *
   * @throws IllegalStateException if none is attached
   */
  <T extends Facet> T facet(Class<T> type);

  <T extends Facet> Optional<T> optionalFacet(Class<T> type);

  void attach(Facet facet) throws Exception;
}
