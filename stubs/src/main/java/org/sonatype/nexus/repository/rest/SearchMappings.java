// Stand-in for the host program's API: a format's set of search aliases.
package org.sonatype.nexus.repository.rest;

public interface SearchMappings
{
  Iterable<SearchMapping> get();
}
