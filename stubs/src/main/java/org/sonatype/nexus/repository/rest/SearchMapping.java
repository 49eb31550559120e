// Stand-in for the host program's API: maps a search alias to the attribute (and search column) it filters.
package org.sonatype.nexus.repository.rest;

import org.sonatype.nexus.repository.rest.sql.SearchField;

public class SearchMapping
{
  public enum FilterType
  {
    COMPONENT,
    ASSET
  }

  private final String alias;

  private final String attribute;

  private final SearchField field;

  private final FilterType filterType;

  /**
   * The description argument is dropped in this stub and has no getter, while the host program's
   * SearchMapping keeps it for describing the alias.
   */
  public SearchMapping(final String alias, final String attribute, final String description, final SearchField field) {
    this(alias, attribute, description, field, FilterType.COMPONENT);
  }

  public SearchMapping(
      final String alias,
      final String attribute,
      final String description,
      final SearchField field,
      final FilterType filterType)
  {
    this.alias = alias;
    this.attribute = attribute;
    this.field = field;
    this.filterType = filterType;
  }

  public String getAlias() {
    return alias;
  }

  public String getAttribute() {
    return attribute;
  }

  public SearchField getField() {
    return field;
  }

  public FilterType getFilterType() {
    return filterType;
  }
}
