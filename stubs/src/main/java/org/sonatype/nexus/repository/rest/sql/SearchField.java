// Stand-in for the host program's API: the search-table columns a search alias can map to.
package org.sonatype.nexus.repository.rest.sql;

public enum SearchField
{
  FORMAT_FIELD_1,
  FORMAT_FIELD_2,
  FORMAT_FIELD_3,
  FORMAT_FIELD_4,
  FORMAT_FIELD_5,
  FORMAT_FIELD_6,
  LAST_MODIFIED,
  ASSET_FORMAT_VALUE_1,
  ASSET_FORMAT_VALUE_2,
  ASSET_FORMAT_VALUE_3,
  ASSET_FORMAT_VALUE_4,
  ASSET_FORMAT_VALUE_5
}
