/*
 * Implements Conan search on top of the shared search service. componentSearch picks the
 * repositories to search, which are the leaf members of a group or else this repository alone. It
 * parses the query into a ConanReference, turns each present part into a search filter, and
 * streams the results of a browse. listExistingBinaries hands the work to the repository's
 * ConanContentFacet.
 */
package com.telralix.nexus.repository.conan.internal.search;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.ConanCoords;
import com.telralix.nexus.repository.conan.ConanReference;
import com.telralix.nexus.repository.conan.internal.datastore.search.InvalidSearchQueryException;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.group.GroupFacet;
import org.sonatype.nexus.repository.search.ComponentSearchResult;
import org.sonatype.nexus.repository.search.SearchRequest;
import org.sonatype.nexus.repository.search.SearchService;
import org.sonatype.nexus.repository.search.query.SearchFilter;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ConanSearchFacetImpl
    extends FacetSupport
    implements ConanSearchFacet
{

  private final SearchService searchService;

  /**
   * Only the name is required, and no part may contain "@" or "/"; "zlib/1.2.3@user/stable" gives
   * name zlib, version 1.2.3, user user and channel stable, while "zlib" gives only the name.
   */
  private static final Pattern patternOrReferencePattern =
      Pattern.compile("(?<name>[^@/]+)/?(?<version>[^@/]+)?@?(?<user>[^@/]+)?/?(?<channel>[^@/]+)?");

  private static ConanReference buildReference(String query) {
    Matcher queryMatcher = patternOrReferencePattern.matcher(query);
    // The whole query must match, so input such as "a@b@c" throws InvalidSearchQueryException,
    // which ConanSearchHandler turns into a 400 response.
    if (queryMatcher.matches()) {
      return ConanReference.builder()
          .name(queryMatcher.group("name"))
          .version(filterWildcard(queryMatcher.group("version")))
          .user(filterWildcard(queryMatcher.group("user")))
          .channel(filterWildcard(queryMatcher.group("channel")))
          .build();
    }
    throw new InvalidSearchQueryException("Invalid query string: " + query);
  }

  @Inject
  public ConanSearchFacetImpl(final SearchService searchService)
  {
    this.searchService = Preconditions.checkNotNull(searchService);
  }

  @Override
  public Stream<ComponentSearchResult> componentSearch(final String query) {
    // The repository type is compared by its string value.
    boolean isGroupRepo = "group".equals(getRepository().getType().getValue());
    List<String> repositories = new ArrayList<>();

    if (isGroupRepo) {
      GroupFacet groupFacet = getRepository().facet(GroupFacet.class);
      // For a group, the search runs against the member repositories' names rather than the
      // group's own name.
      repositories.addAll(
          groupFacet.leafMembers()
              .stream()
              .map(Repository::getName)
              .collect(Collectors.toList())
      );
    }
    else {
      repositories.add(getRepository().getName());
    }

    // An invalid query throws here, before any search request is built.
    ConanReference reference = buildReference(query);

    SearchRequest request = SearchRequest.builder()
        .repositories(repositories)
        .searchFilters(getFilters(reference)).build();

    // The browse result is wrapped as a sequential stream over its iterator.
    return toStream(searchService.browse(request));
  }

  @Override
  public Stream<FluentAsset> listExistingBinaries(final ConanCoords coords) {
    return facet(ConanContentFacet.class).listExistingBinaries(coords);
  }

  // A wildcard is translated to null so that no filter is applied on that field
  private static String filterWildcard(String value) {
    // Only a lone "*" is treated as a wildcard; a value like "1.*" is passed through unchanged.
    if ("*".equals(value)) {
      return null;
    }
    return value;
  }

  private static <T> Stream<T> toStream(final Iterable<T> iterable) {
    return StreamSupport.stream(iterable.spliterator(), false);
  }

  private Collection<SearchFilter> getFilters(ConanReference reference) {
    List<SearchFilter> filters = new ArrayList<>();

    // The name filter is always added, because the pattern requires a name; the other filters are
    // added only when their part is present.
    addNameFilter(filters, reference.getName());
    addUserFilter(filters, reference.getUser());
    // The version filter uses the reference's base version rather than the raw parsed text, under
    // the "conan.baseVersion" key that ConanSearchMappings declares.
    addVersionFilter(filters, reference.getBaseVersion());
    addChannelFilter(filters, reference.getChannel());

    return filters;
  }

  private void addNameFilter(Collection<SearchFilter> filters, String name) {
    filters.add(new SearchFilter("name.raw", name));
  }

  private void addUserFilter(Collection<SearchFilter> filters, Optional<String> user) {
    // The Conan user is matched against the component's group field.
    user.ifPresent(group -> filters.add(new SearchFilter("group.raw", group)));
  }

  private void addChannelFilter(Collection<SearchFilter> filters, Optional<String> channel) {
    channel.ifPresent(ch -> filters.add(new SearchFilter("conan.channel", ch)));
  }

  private void addVersionFilter(Collection<SearchFilter> filters, Optional<String> baseVersion) {
    baseVersion.ifPresent(v -> filters.add(new SearchFilter("conan.baseVersion", v)));
  }
}
