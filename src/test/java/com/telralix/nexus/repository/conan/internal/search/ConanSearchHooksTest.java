/*
 * Drives the Conan search hooks directly, the way the host's search code calls them, on components
 * actually uploaded to conan-hosted. Beans come from the running launcher's Spring context, and
 * SQL query contributions are found by qualifier, using the attribute that a search mapping alias
 * points to. The tests cover which aliases are registered and in what order, how one uploaded
 * component becomes a search table row with its format fields and conaninfo settings, how the
 * strict base version and latest revision filters shape a query, and how SQL results and elastic
 * hits receive the Conan coordinates as annotations.
 */
package com.telralix.nexus.repository.conan.internal.search;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import com.telralix.nexus.repository.conan.internal.datastore.search.table.ConanSearchCustomFieldContributor;
import com.telralix.nexus.repository.conan.internal.elastic.ConanSearchExtension;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.content.search.sql.SearchCustomFieldContributor;
import org.sonatype.nexus.repository.content.search.sql.SearchTableDataProducer;
import org.sonatype.nexus.repository.content.store.InternalIds;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.rest.SearchMapping;
import org.sonatype.nexus.repository.rest.SearchMappings;
import org.sonatype.nexus.repository.rest.sql.SearchField;
import org.sonatype.nexus.repository.search.ComponentSearchResult;
import org.sonatype.nexus.repository.search.SearchRequest;
import org.sonatype.nexus.repository.search.SearchService;
import org.sonatype.nexus.repository.search.SortDirection;
import org.sonatype.nexus.repository.search.query.SearchFilter;
import org.sonatype.nexus.repository.search.sql.SearchAssetTableData;
import org.sonatype.nexus.repository.search.sql.SearchTableData;
import org.sonatype.nexus.repository.search.sql.SqlSearchQueryContributionSupport;
import org.sonatype.nexus.repository.search.sql.query.syntax.ExactTerm;
import org.sonatype.nexus.repository.search.sql.query.syntax.Expression;
import org.springframework.beans.factory.annotation.BeanFactoryAnnotationUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static com.telralix.nexus.repository.conan.ConanHost.launcher;
import static com.telralix.nexus.repository.conan.ConanHost.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The search hooks, called as the host's search calls them, on components uploaded to conan-hosted.
 */
class ConanSearchHooksTest
{
  /**
   * Package info with five settings and one option; the settings are expected back in this order
   * as asset format values 1 to 5.
   */
  private static final byte[] CONANINFO = ("[settings]\n    arch=x86_64\n    os=Linux\n    compiler=gcc\n"
      + "    compiler.version=12\n    compiler.runtime=static\n[options]\n    shared=False\n")
      .getBytes(StandardCharsets.UTF_8);

  /**
   * The Spring context of the running host; every bean lookup in these tests goes through it.
   */
  private static AnnotationConfigApplicationContext context() throws Exception {
    return launcher().getContext();
  }

  private static Repository hosted() throws Exception {
    return context().getBean(RepositoryManager.class).get("conan-hosted");
  }

  /**
   * Uploads recipe revision r1 of {name}/1.0@demo/stable and its package pkg1 revision p1; gives the stored component.
   */
  private static FluentComponent upload(final String name) throws Exception {
    // Reference name/1.0@demo/stable, where user demo and channel stable appear as path segments
    // after the version.
    String revision = "/repository/conan-hosted/v2/conans/" + name + "/1.0/demo/stable/revisions/r1";
    // Each upload must answer 200, so a failed put stops the test before the component lookup.
    assertEquals(200, put(revision + "/files/conanfile.py", "recipe".getBytes(StandardCharsets.UTF_8)).statusCode());
    assertEquals(200, put(revision + "/packages/pkg1/revisions/p1/files/conaninfo.txt", CONANINFO).statusCode());
    // Picks the first stored component with the given name from all of conan-hosted; each test
    // here uploads under its own name, so the match points to that test's component.
    return hosted().facet(ContentFacet.class).components().browse().stream()
        .filter(component -> component.name().equals(name))
        .findFirst()
        .orElseThrow();
  }

  /**
   * Indexes the mappings by alias in the order given, so the alias list can be compared as an
   * ordered list; a repeated alias would keep the first position but hold the last mapping.
   */
  private static Map<String, SearchMapping> mappings(final SearchMappings mappings) {
    Map<String, SearchMapping> byAlias = new LinkedHashMap<>();
    mappings.get().forEach(mapping -> byAlias.put(mapping.getAlias(), mapping));
    return byAlias;
  }

  /**
   * The contribution the host's SQL search applies to a filter on the attribute of the alias.
   */
  private static SqlSearchQueryContributionSupport contribution(final String alias) throws Exception {
    // Resolves the alias to its stored attribute, for example conan.packageId to
    // assets.attributes.conan.packageId, and uses that string as the bean qualifier.
    String attribute = mappings(context().getBean(ConanSearchMappings.class)).get(alias).getAttribute();
    return BeanFactoryAnnotationUtils.qualifiedBeanOfType(
        context().getBeanFactory(), SqlSearchQueryContributionSupport.class, attribute);
  }

  @Test
  void clusteredNodeGetsTheHaMappingsOthersTheBaseOnes() throws Exception {
    // The mappings bean of the running context yields all twelve aliases, which are checked below
    // in order.
    Map<String, SearchMapping> ha = mappings(context().getBean(ConanSearchMappings.class));

    assertEquals(List.of("conan.baseVersion", "conan.channel", "conan.revision", "conan.packageId",
        "conan.packageRevision", "conan.baseVersion.strict", "conan.revision.latest", "conan.settings.arch",
        "conan.settings.os", "conan.settings.compiler", "conan.settings.compiler.version",
        "conan.settings.compiler.runtime"), List.copyOf(ha.keySet()));
    // Package id is filtered on asset attributes, the latest alias is backed by the last-modified
    // field, and the settings are backed by asset format columns.
    assertEquals("assets.attributes.conan.packageId", ha.get("conan.packageId").getAttribute());
    assertEquals(SearchField.LAST_MODIFIED, ha.get("conan.revision.latest").getField());
    // compiler.version is the fourth setting, so it lands in asset format value 4.
    assertEquals(SearchField.ASSET_FORMAT_VALUE_4, ha.get("conan.settings.compiler.version").getField());
    assertEquals(SearchMapping.FilterType.ASSET, ha.get("conan.settings.os").getFilterType());
    // A mappings object built with new NodeAccess(false) offers only the five coordinate aliases,
    // without strict version, latest or settings.
    assertEquals(List.of("conan.baseVersion", "conan.channel", "conan.revision", "conan.packageId",
        "conan.packageRevision"), List.copyOf(mappings(new ConanSearchMappings(new NodeAccess(false))).keySet()));
  }

  @Test
  void searchRowOfAComponentHoldsItsCoordinatesAndTheConanInfoSettings() throws Exception {
    FluentComponent component = upload("searchrow");
    // The package's conaninfo asset, whose path and id the settings record must carry.
    FluentAsset conanInfo = component.assets().stream()
        .filter(asset -> asset.kind().equals("CONAN_INFO"))
        .findFirst()
        .orElseThrow();
    // The custom field contributor registered under the qualifier conan is Conan's own, so the row
    // built next goes through it.
    assertInstanceOf(ConanSearchCustomFieldContributor.class, BeanFactoryAnnotationUtils.qualifiedBeanOfType(
        context().getBeanFactory(), SearchCustomFieldContributor.class, "conan"));

    // Builds the row the way the host does when it indexes a component.
    SearchTableData row = context().getBean(SearchTableDataProducer.class).createSearchTableData(hosted(), component);

    // Format fields 1 to 5 hold base version, channel, recipe revision, package id and package
    // revision, and field 6 repeats the base version, flagged strict.
    assertEquals(Set.of("1.0"), row.getFormatFieldValues(SearchField.FORMAT_FIELD_1));
    assertEquals(Set.of("stable"), row.getFormatFieldValues(SearchField.FORMAT_FIELD_2));
    assertEquals(Set.of("r1"), row.getFormatFieldValues(SearchField.FORMAT_FIELD_3));
    assertEquals(Set.of("pkg1"), row.getFormatFieldValues(SearchField.FORMAT_FIELD_4));
    assertEquals(Set.of("p1"), row.getFormatFieldValues(SearchField.FORMAT_FIELD_5));
    assertEquals(Set.of("1.0"), row.getFormatFieldValues(SearchField.FORMAT_FIELD_6));
    assertTrue(row.isFormatField6Strict());

    // One asset record, for the single conaninfo, carries its settings.
    assertEquals(1, row.getAssetRecords().size());
    SearchAssetTableData settings = row.getAssetRecords().get(0);
    // Values follow the order of the CONANINFO settings: arch, os, compiler, compiler.version,
    // compiler.runtime.
    assertEquals(List.of("x86_64", "Linux", "gcc", "12", "static"), List.of(settings.getAssetFormatValue(1),
        settings.getAssetFormatValue(2), settings.getAssetFormatValue(3), settings.getAssetFormatValue(4),
        settings.getAssetFormatValue(5)));
    assertEquals(conanInfo.path(), settings.getPath());
    // The record id is the asset's internal id, which ties a settings match back to that asset.
    assertEquals(InternalIds.internalAssetId(conanInfo), settings.getAssetId());

    // the recipe file may be searched by path, the package's conaninfo may not
    assertEquals(List.of("/conans/searchrow/1.0/demo/stable/revisions/r1/files/conanfile.py"), row.getPaths());
  }

  @Test
  void strictBaseVersionIsATrimmedExactTermAndLatestRevisionSortsNewestFirst() throws Exception {
    // The strict value is trimmed, so the spaces around 1.0 are dropped.
    SqlSearchQueryContributionSupport strict = contribution("conan.baseVersion.strict");
    Optional<Expression> trimmed = strict.createPredicate(new SearchFilter("attributes.conan.baseVersion.strict", " 1.0 "));
    assertEquals("1.0", assertInstanceOf(ExactTerm.class, trimmed.orElseThrow()).getValue());
    // A star stays literal in the exact term instead of becoming a wildcard.
    Optional<Expression> starred = strict.createPredicate(new SearchFilter("attributes.conan.baseVersion.strict", "1.*"));
    assertEquals("1.*", assertInstanceOf(ExactTerm.class, starred.orElseThrow()).getValue());

    SqlSearchQueryContributionSupport latest = contribution("conan.revision.latest");
    SearchFilter filter = new SearchFilter("attributes.conan.revision.latest", "true");
    // The latest filter adds no predicate of its own and works only by rewriting the request.
    assertTrue(latest.createPredicate(filter).isEmpty());
    // The request passed in asks to sort by version; the rewrite must replace the sort field,
    // direction and limit but keep the repositories and filters.
    SearchRequest request = latest.modifyRequest(SearchRequest.builder()
        .repositories(List.of("conan-hosted"))
        .searchFilters(List.of(filter))
        .sortField("version")
        .build());
    assertEquals(List.of("conan-hosted"), request.getRepositories());
    assertEquals(List.of(filter), request.getSearchFilters());
    // Sorting on the latest attribute in descending order with limit 1 leaves only the first,
    // newest matching row.
    assertEquals("attributes.conan.revision.latest", request.getSortField());
    assertEquals(SortDirection.DESC, request.getSortDirection());
    assertEquals(1, request.getLimit());
  }

  @Test
  void sqlSearchResultsAndElasticHitsAreAnnotatedWithTheCoordinates() throws Exception {
    FluentComponent component = upload("searchresult");
    // Coordinates the annotations must carry for searchresult/1.0@demo/stable at revision r1.
    Map<String, Object> coordinates = Map.of("baseVersion", "1.0", "channel", "stable", "revision", "r1");

    // Browses the host's search by name, within conan-hosted only, and expects exactly one
    // component back.
    List<ComponentSearchResult> found = StreamSupport.stream(context().getBean(SearchService.class)
        .browse(SearchRequest.builder()
            .repositories(List.of("conan-hosted"))
            .searchFilters(List.of(new SearchFilter("name", "searchresult")))
            .build())
        .spliterator(), false).collect(Collectors.toList());
    assertEquals(1, found.size());
    coordinates.forEach((key, value) -> assertEquals(value, found.get(0).getAnnotation(key)));

    ConanSearchExtension extension = context().getBean(ConanSearchExtension.class);
    // A hit built by hand with only its format set.
    ComponentSearchResult hit = new ComponentSearchResult();
    hit.setFormat("conan");
    // The supplier stands in for the indexed document: a map whose attributes entry is the
    // component's attribute map.
    extension.updateComponent(hit, () -> Map.of("attributes", component.attributes().backing()));
    coordinates.forEach((key, value) -> assertEquals(value, hit.getAnnotation(key)));

    // A hit of another format, given the same attributes, must get no annotations.
    ComponentSearchResult other = new ComponentSearchResult();
    other.setFormat("raw");
    extension.updateComponent(other, () -> Map.of("attributes", component.attributes().backing()));
    assertNull(other.getAnnotation("baseVersion"));
  }
}
