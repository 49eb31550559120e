// Stand-in for the host program's API: a format hook that decorates each component the search service finds.
package org.sonatype.nexus.repository.search.sql;

import org.sonatype.nexus.repository.search.ComponentSearchResult;

public interface SqlSearchResultDecorator
{
  void updateComponent(ComponentSearchResult component, SearchResult searchResult);
}
