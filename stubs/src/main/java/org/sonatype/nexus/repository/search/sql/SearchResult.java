// Stand-in for the host program's API: the stored row of a found component, its format attributes by section.
package org.sonatype.nexus.repository.search.sql;

import java.util.Map;

public interface SearchResult
{
  Map<String, Object> attributes();
}
