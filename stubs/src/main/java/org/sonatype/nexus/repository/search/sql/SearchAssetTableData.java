// Stand-in for the host program's API: the values of one asset's search-table row, as format hooks set them.
package org.sonatype.nexus.repository.search.sql;

import javax.annotation.Nullable;

public class SearchAssetTableData
    implements SearchAssetRecord
{
  private final String[] assetFormatValues = new String[5];

  private String path;

  private int assetId;

  @Override
  public void setAssetFormatValue1(@Nullable final String value) {
    assetFormatValues[0] = value;
  }

  @Override
  public void setAssetFormatValue2(@Nullable final String value) {
    assetFormatValues[1] = value;
  }

  @Override
  public void setAssetFormatValue3(@Nullable final String value) {
    assetFormatValues[2] = value;
  }

  @Override
  public void setAssetFormatValue4(@Nullable final String value) {
    assetFormatValues[3] = value;
  }

  @Override
  public void setAssetFormatValue5(@Nullable final String value) {
    assetFormatValues[4] = value;
  }

  @Override
  public void setPath(final String path) {
    this.path = path;
  }

  @Override
  public void setAssetId(final int assetId) {
    this.assetId = assetId;
  }

  /**
   * Asset format value 1 to 5.
   */
  @Nullable
  public String getAssetFormatValue(final int number) {
    return assetFormatValues[number - 1];
  }

  public String getPath() {
    return path;
  }

  public int getAssetId() {
    return assetId;
  }
}
