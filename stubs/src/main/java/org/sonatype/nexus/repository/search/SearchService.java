// Stand-in for the host program's API: finds the stored components of repositories that match search filters.
package org.sonatype.nexus.repository.search;

public interface SearchService
{
  /**
   * @throws org.sonatype.nexus.rest.ValidationErrorsException if a filter names an unknown property
   */
  Iterable<ComponentSearchResult> browse(SearchRequest request);
}
