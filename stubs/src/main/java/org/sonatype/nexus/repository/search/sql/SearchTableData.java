// Stand-in for the host program's API: the values of one component's search-table row, as format hooks add them.
package org.sonatype.nexus.repository.search.sql;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.sonatype.nexus.repository.rest.sql.SearchField;

/**
 * Each format column holds the distinct non-null values added for it.
 */
public class SearchTableData
    implements SearchRecord
{
  private final Map<SearchField, Set<String>> formatFieldValues = new EnumMap<>(SearchField.class);

  private boolean formatField6Strict;

  private final List<SearchAssetTableData> assetRecords = new ArrayList<>();

  private final List<String> paths = new ArrayList<>();

  @Override
  public void addFormatFieldValue1(@Nullable final String value) {
    add(SearchField.FORMAT_FIELD_1, value);
  }

  @Override
  public void addFormatFieldValue2(@Nullable final String value) {
    add(SearchField.FORMAT_FIELD_2, value);
  }

  @Override
  public void addFormatFieldValue3(@Nullable final String value) {
    add(SearchField.FORMAT_FIELD_3, value);
  }

  @Override
  public void addFormatFieldValue4(@Nullable final String value) {
    add(SearchField.FORMAT_FIELD_4, value);
  }

  @Override
  public void addFormatFieldValue5(@Nullable final String value) {
    add(SearchField.FORMAT_FIELD_5, value);
  }

  @Override
  public void addFormatFieldValue6(@Nullable final String value, final boolean strict) {
    add(SearchField.FORMAT_FIELD_6, value);
    formatField6Strict = strict;
  }

  @Override
  public SearchAssetTableData newAssetRecord() {
    SearchAssetTableData record = new SearchAssetTableData();
    assetRecords.add(record);
    return record;
  }

  public void addPath(final String path) {
    paths.add(path);
  }

  private void add(final SearchField field, @Nullable final String value) {
    if (value != null) {
      formatFieldValues.computeIfAbsent(field, key -> new LinkedHashSet<>()).add(value);
    }
  }

  public Set<String> getFormatFieldValues(final SearchField field) {
    return formatFieldValues.getOrDefault(field, Set.of());
  }

  /**
   * Whether format field 6 is matched only as a whole (as last added).
   */
  public boolean isFormatField6Strict() {
    return formatField6Strict;
  }

  public List<SearchAssetTableData> getAssetRecords() {
    return assetRecords;
  }

  /**
   * The asset paths that may be searched.
   */
  public List<String> getPaths() {
    return paths;
  }
}
