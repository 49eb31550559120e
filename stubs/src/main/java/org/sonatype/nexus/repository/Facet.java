// Stand-in for the host program's API: a part of a repository, attached by a recipe and taken through its lifecycle.
package org.sonatype.nexus.repository;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.sonatype.nexus.repository.config.Configuration;

public interface Facet
{
  /**
   * Marks a facet interface under which other components look the facet up.
   */
  @Target(ElementType.TYPE)
  @Retention(RetentionPolicy.RUNTIME)
  @interface Exposed
  {
  }

  void attach(Repository repository) throws Exception;

  void validate(Configuration configuration) throws Exception;

  void init() throws Exception;

  void start() throws Exception;

  void stop() throws Exception;
}
