// Stand-in for the host program's API: a format's hook that fills its own columns of a search record.
package org.sonatype.nexus.repository.content.search.sql;

import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.search.sql.SearchRecord;

public interface SearchCustomFieldContributor
{
  void populateSearchCustomFields(SearchRecord searchRecord, Asset asset);

  /**
   * Whether the asset's path may be searched.
   */
  boolean isEnableSearchByPath(String path);
}
