/*
 * Implements Conan search: componentSearch parses a query like name/version@user/channel into a
 * ConanReference, turns its parts into search filters and browses the search service over this
 * repository or, for a group, every leaf member. Binary listing is passed straight to the
 * repository's ConanContentFacet. The parsing regex and helpers are static; the only instance
 * state is the injected search service.
 */
package com.telralix.repository.conan.internal.search;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.ConanCoords;
import com.telralix.nexus.repository.conan.ConanReference;
import com.telralix.nexus.repository.conan.internal.datastore.search.InvalidSearchQueryException;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.group.GroupFacet;
import org.sonatype.nexus.repository.search.ComponentSearchResult;
import org.sonatype.nexus.repository.search.SearchRequest;
import org.sonatype.nexus.repository.search.SearchService;
import org.sonatype.nexus.repository.search.query.SearchFilter;

@Named
public class ConanSearchFacetImpl extends FacetSupport implements ConanSearchFacet {

  private final SearchService searchService;

  private static final Pattern patternOrReferencePattern;
  
  static {
    patternOrReferencePattern = Pattern.compile("(?<name>[^@/]+)/?(?<version>[^@/]+)?@?(?<user>[^@/]+)?/?(?<channel>[^@/]+)?");
  }

  private static ConanReference buildReference(String query) {
    Matcher queryMatcher = patternOrReferencePattern.matcher(query);
    // matches() needs the whole query to fit, so extra slashes or @ signs fail here;
    // ConanSearchHandler turns the resulting exception into 400 Bad Request.
    if (queryMatcher.matches()) {
      return ConanReference.builder()
        .name(queryMatcher.group("name"))
        .version(filterWildcard(queryMatcher.group("version")))
        .user(filterWildcard(queryMatcher.group("user")))
        .channel(filterWildcard(queryMatcher.group("channel")))
        .build();
    } else {
      throw new InvalidSearchQueryException("Invalid query string: " + query);
    }
  }

  private static String filterWildcard(final String value) {
    // A "*" part becomes null, the same value the matcher yields for an absent group, so wildcards
    // and omitted parts are treated alike.
    if ("*".equals(value)) {
      return null;
    }
    return value;
  }

  @Inject
  public ConanSearchFacetImpl(final SearchService searchService) {
    this.searchService = Preconditions.checkNotNull(searchService);
  }

  @Override
  public Stream<ComponentSearchResult> componentSearch(final String query) {
    // Group repositories are searched through their leaf members' names rather than the group's
    // own name.
    boolean isGroupRepo = "group".equals(getRepository().getType().getValue());
    List<String> repositories = new ArrayList<>();
    if (isGroupRepo) {
      GroupFacet groupFacet = getRepository().facet(GroupFacet.class);
      repositories.addAll(groupFacet.leafMembers().stream().map(Repository::getName).collect(Collectors.toList()));
    } else {
      repositories.add(getRepository().getName());
    }
    // Parsing runs after the repository list is built but before any search, so an invalid query
    // never reaches the search service.
    ConanReference reference = buildReference(query);
    SearchRequest request = SearchRequest.builder().repositories(repositories).searchFilters(getFilters(reference)).build();
    return toStream(searchService.browse(request));
  }

  @Override
  public Stream<FluentAsset> listExistingBinaries(final ConanCoords coords) {
    return facet(ConanContentFacet.class).listExistingBinaries(coords);
  }

  private static <T> Stream<T> toStream(final Iterable<T> iterable) {
    return StreamSupport.stream(iterable.spliterator(), false);
  }

  private Collection<SearchFilter> getFilters(final ConanReference reference) {
    List<SearchFilter> filters = new ArrayList<>();
    // The name filter is always added; user (as "group.raw"), base version and channel are added
    // only when present. The version filter uses the reference's base version, not the raw version
    // text.
    addNameFilter(filters, reference.getName());
    addUserFilter(filters, reference.getUser());
    addVersionFilter(filters, reference.getBaseVersion());
    addChannelFilter(filters, reference.getChannel());
    return filters;
  }

  private void addNameFilter(final Collection<SearchFilter> filters, final String name) {
    filters.add(new SearchFilter("name.raw", name));
  }

  private void addUserFilter(final Collection<SearchFilter> filters, final Optional<String> user) {
    user.ifPresent(group -> filters.add(new SearchFilter("group.raw", group)));
  }

  private void addChannelFilter(final Collection<SearchFilter> filters, final Optional<String> channel) {
    channel.ifPresent(ch -> filters.add(new SearchFilter("conan.channel", ch)));
  }

  private void addVersionFilter(final Collection<SearchFilter> filters, final Optional<String> baseVersion) {
    baseVersion.ifPresent(v -> filters.add(new SearchFilter("conan.baseVersion", v)));
  }
}
