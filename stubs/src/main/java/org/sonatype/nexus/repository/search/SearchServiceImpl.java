// Stand-in for the host program's API: searches by reading the stored components of each repository and testing the filters.
package org.sonatype.nexus.repository.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.Nullable;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.app.VersionComparator;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.rest.SearchMapping;
import org.sonatype.nexus.repository.rest.SearchMappings;
import org.sonatype.nexus.repository.search.query.SearchFilter;
import org.sonatype.nexus.repository.search.sql.SqlSearchResultDecorator;
import org.sonatype.nexus.rest.ValidationErrorsException;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;

/**
 * A filter names a field ("name", "group", "version", with or without ".raw"), a path into the component's
 * attributes ("attributes.conan.channel") or an alias of a {@link SearchMappings} bean for such a path. Its value
 * must match the whole field text, case-sensitively, '*' standing for any run of characters; a filter without a
 * value matches everything. A sort field is read the same way and compared with {@link VersionComparator}. Each
 * found component is passed to every {@link SqlSearchResultDecorator}.
 */
@Component
public class SearchServiceImpl
    extends ComponentSupport
    implements SearchService
{
  private static final String ATTRIBUTES_PREFIX = "attributes.";

  private final RepositoryManager repositoryManager;

  private final ObjectProvider<SearchMappings> searchMappings;

  private final ObjectProvider<SqlSearchResultDecorator> decorators;

  public SearchServiceImpl(
      final RepositoryManager repositoryManager,
      final ObjectProvider<SearchMappings> searchMappings,
      final ObjectProvider<SqlSearchResultDecorator> decorators)
  {
    this.repositoryManager = repositoryManager;
    this.searchMappings = searchMappings;
    this.decorators = decorators;
  }

  /**
   * Matching components are not filtered by the caller's browse permissions, unlike the host
   * program's search, which returns only what the user may see.
   */
  @Override
  public Iterable<ComponentSearchResult> browse(final SearchRequest request) {
    List<Predicate<FluentComponent>> conditions = new ArrayList<>();
    for (SearchFilter filter : request.getSearchFilters()) {
      if (filter.getValue() != null) {
        Function<FluentComponent, String> field = field(filter.getProperty());
        Pattern pattern = wildcardPattern(filter.getValue());
        conditions.add(component -> {
          String value = field.apply(component);
          return value != null && pattern.matcher(value).matches();
        });
      }
    }

    List<Found> found = new ArrayList<>();
    for (String repositoryName : request.getRepositories()) {
      Repository repository = repositoryManager.get(repositoryName);
      Optional<ContentFacet> content =
          repository == null ? Optional.empty() : repository.optionalFacet(ContentFacet.class);
      if (content.isPresent()) {
        for (FluentComponent component : content.get().components().browse()) {
          if (conditions.stream().allMatch(condition -> condition.test(component))) {
            found.add(new Found(repository, component));
          }
        }
      }
    }

    if (request.getSortField() != null) {
      Function<FluentComponent, String> field = field(request.getSortField());
      Comparator<String> order = request.getSortDirection() == SortDirection.DESC
          ? VersionComparator.INSTANCE.reversed()
          : VersionComparator.INSTANCE;
      found.sort(Comparator.comparing(f -> field.apply(f.component), Comparator.nullsLast(order)));
    }

    List<ComponentSearchResult> results = found.stream()
        .limit(request.getLimit() == null ? Long.MAX_VALUE : request.getLimit())
        .map(this::toResult)
        .collect(Collectors.toList());
    log.debug("Search {} in {} found {}", request.getSearchFilters(), request.getRepositories(), results);
    return results;
  }

  private ComponentSearchResult toResult(final Found found) {
    ComponentSearchResult result = new ComponentSearchResult();
    result.setRepositoryName(found.repository.getName());
    result.setFormat(found.repository.getFormat().getValue());
    String namespace = found.component.namespace();
    result.setGroup(namespace == null || namespace.isEmpty() ? null : namespace);
    result.setName(found.component.name());
    result.setVersion(found.component.version());
    Map<String, Object> attributes = found.component.attributes().backing();
    decorators.orderedStream().forEach(decorator -> decorator.updateComponent(result, () -> attributes));
    return result;
  }

  /**
   * How to read the text of a search property (or of the attribute its alias stands for) from a component.
   */
  private Function<FluentComponent, String> field(final String property) {
    String attribute = searchMappings.orderedStream()
        .flatMap(mappings -> StreamSupport.stream(mappings.get().spliterator(), false))
        .filter(mapping -> mapping.getAlias().equals(property))
        .map(SearchMapping::getAttribute)
        .findFirst()
        .orElse(property);
    switch (attribute.endsWith(".raw") ? attribute.substring(0, attribute.length() - 4) : attribute) {
      case "name":
        return FluentComponent::name;
      case "group":
        return FluentComponent::namespace;
      case "version":
        return FluentComponent::version;
      default:
        if (attribute.startsWith(ATTRIBUTES_PREFIX)) {
          String[] path = attribute.substring(ATTRIBUTES_PREFIX.length()).split("\\.");
          return component -> attributeText(component.attributes().backing(), path);
        }
        throw new ValidationErrorsException("Unknown search property: " + property);
    }
  }

  @Nullable
  @SuppressWarnings("unchecked")
  private static String attributeText(final Map<String, Object> attributes, final String[] path) {
    Object value = attributes;
    for (String key : path) {
      if (!(value instanceof Map)) {
        return null;
      }
      value = ((Map<String, Object>) value).get(key);
    }
    return value == null || value instanceof Map ? null : value.toString();
  }

  private static Pattern wildcardPattern(final String value) {
    return Pattern.compile(
        Arrays.stream(value.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*")),
        Pattern.DOTALL);
  }

  private static class Found
  {
    private final Repository repository;

    private final FluentComponent component;

    Found(final Repository repository, final FluentComponent component) {
      this.repository = repository;
      this.component = component;
    }
  }
}
