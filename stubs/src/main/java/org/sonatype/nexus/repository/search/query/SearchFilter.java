// Stand-in for the host program's API: one search condition, a property (field or alias) and a value that may hold '*'.
package org.sonatype.nexus.repository.search.query;

import javax.annotation.Nullable;

public class SearchFilter
{
  private final String property;

  private final String value;

  public SearchFilter(final String property, @Nullable final String value) {
    this.property = property;
    this.value = value;
  }

  public String getProperty() {
    return property;
  }

  @Nullable
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return property + "=" + value;
  }
}
