// Stand-in for the host program's API: the search-table row of one asset that format hooks fill.
package org.sonatype.nexus.repository.search.sql;

public interface SearchAssetRecord
{
  void setAssetFormatValue1(String value);

  void setAssetFormatValue2(String value);

  void setAssetFormatValue3(String value);

  void setAssetFormatValue4(String value);

  void setAssetFormatValue5(String value);

  void setPath(String path);

  void setAssetId(int assetId);
}
