// Stand-in for the host program's API: sort order of search results.
package org.sonatype.nexus.repository.search;

public enum SortDirection
{
  ASC,
  DESC
}
