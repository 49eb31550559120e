// Stand-in for the host program's API: the search-table row of a component that format hooks fill.
package org.sonatype.nexus.repository.search.sql;

public interface SearchRecord
{
  void addFormatFieldValue1(String value);

  void addFormatFieldValue2(String value);

  void addFormatFieldValue3(String value);

  void addFormatFieldValue4(String value);

  void addFormatFieldValue5(String value);

  void addFormatFieldValue6(String value, boolean strict);

  SearchAssetRecord newAssetRecord();
}
