// Stand-in for the host program's API: what to search: repositories, filters, sort and limit.
package org.sonatype.nexus.repository.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

import org.sonatype.nexus.repository.search.query.SearchFilter;

/**
 * This stub carries only repositories, filters, sort and limit; the host program's SearchRequest
 * also supports paging by offset and continuation token, which callers cannot set here.
 */
public class SearchRequest
{
  private final List<String> repositories;

  private final List<SearchFilter> searchFilters;

  private final String sortField;

  private final SortDirection sortDirection;

  private final Integer limit;

  private SearchRequest(final Builder builder) {
    this.repositories = List.copyOf(builder.repositories);
    this.searchFilters = List.copyOf(builder.searchFilters);
    this.sortField = builder.sortField;
    this.sortDirection = builder.sortDirection;
    this.limit = builder.limit;
  }

  public static Builder builder() {
    return new Builder();
  }

  public List<String> getRepositories() {
    return repositories;
  }

  public List<SearchFilter> getSearchFilters() {
    return searchFilters;
  }

  @Nullable
  public String getSortField() {
    return sortField;
  }

  @Nullable
  public SortDirection getSortDirection() {
    return sortDirection;
  }

  /**
   * The largest number of results, or null for all.
   */
  @Nullable
  public Integer getLimit() {
    return limit;
  }

  public static class Builder
  {
    private List<String> repositories = new ArrayList<>();

    private List<SearchFilter> searchFilters = new ArrayList<>();

    private String sortField;

    private SortDirection sortDirection;

    private Integer limit;

    public Builder from(final SearchRequest request) {
      this.repositories = new ArrayList<>(request.repositories);
      this.searchFilters = new ArrayList<>(request.searchFilters);
      this.sortField = request.sortField;
      this.sortDirection = request.sortDirection;
      this.limit = request.limit;
      return this;
    }

    public Builder repositories(final Collection<String> repositories) {
      this.repositories = new ArrayList<>(repositories);
      return this;
    }

    public Builder searchFilters(final Collection<SearchFilter> searchFilters) {
      this.searchFilters = new ArrayList<>(searchFilters);
      return this;
    }

    public Builder sortField(@Nullable final String sortField) {
      this.sortField = sortField;
      return this;
    }

    public Builder sortDirection(@Nullable final SortDirection sortDirection) {
      this.sortDirection = sortDirection;
      return this;
    }

    public Builder limit(@Nullable final Integer limit) {
      this.limit = limit;
      return this;
    }

    public SearchRequest build() {
      return new SearchRequest(this);
    }
  }
}
