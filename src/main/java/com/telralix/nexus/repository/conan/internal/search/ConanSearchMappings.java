/*
 * Supplies the search field mappings for the Conan format. Each mapping ties a filter name, such
 * as the "conan.baseVersion" and "conan.channel" keys used by ConanSearchFacetImpl, to an
 * attribute path, a description and a storage field. get returns one of two fixed lists, depending
 * on whether the node is clustered. The clustered list starts with the five base mappings and adds
 * a strict base version, a latest-revision mapping and five settings mappings that filter on
 * assets.
 */
package com.telralix.nexus.repository.conan.internal.search;

import com.google.common.collect.ImmutableList;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.node.NodeAccess;
import org.sonatype.nexus.repository.rest.SearchMapping;
import org.sonatype.nexus.repository.rest.SearchMappings;
import org.sonatype.nexus.repository.rest.sql.SearchField;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * In-memory component of search result mappings.
 */
@Qualifier("conan")
@Singleton
@Component
public class ConanSearchMappings
    extends ComponentSupport
    implements SearchMappings
{
  /**
   * Read on every get call, so the list returned follows the clustering state at that moment.
   */
  private final NodeAccess nodeAccess;

  @Inject
  public ConanSearchMappings(final NodeAccess nodeAccess) {
    this.nodeAccess = nodeAccess;
  }

  /**
   * The first three mappings read component attributes, and the last two read asset attributes, as
   * their "assets." prefix shows; each uses its own format field, numbered one to five.
   */
  private static final List<SearchMapping> MAPPINGS = ImmutableList.of(
      new SearchMapping(
          "conan.baseVersion",
          "attributes.conan.baseVersion",
          "Conan base version",
          SearchField.FORMAT_FIELD_1
      ),
      new SearchMapping(
          "conan.channel",
          "attributes.conan.channel",
          "Conan channel",
          SearchField.FORMAT_FIELD_2
      ),
      new SearchMapping(
          "conan.revision",
          "attributes.conan.revision",
          "Conan recipe revision",
          SearchField.FORMAT_FIELD_3
      ),
      new SearchMapping(
          "conan.packageId",
          "assets.attributes.conan.packageId",
          "Conan package id",
          SearchField.FORMAT_FIELD_4
      ),
      new SearchMapping(
          "conan.packageRevision",
          "assets.attributes.conan.packageRevision",
          "Conan package revision",
          SearchField.FORMAT_FIELD_5
      )
  );

  /**
   * Keeps every base mapping first, then adds format field six, the last-modified field for the
   * latest revision, and asset format values one to five for the settings, which are marked as
   * asset filters.
   */
  private static final List<SearchMapping> HA_MAPPINGS = ImmutableList.<SearchMapping>builder()
      .addAll(MAPPINGS)
      .add(
          new SearchMapping(
              "conan.baseVersion.strict",
              "attributes.conan.baseVersion.strict",
              "Conan base version strict",
              SearchField.FORMAT_FIELD_6
          ),
          new SearchMapping(
              "conan.revision.latest",
              "attributes.conan.revision.latest",
              "Return latest revision",
              SearchField.LAST_MODIFIED
          ),
          new SearchMapping(
              "conan.settings.arch",
              "attributes.conan.settings.arch",
              "Conan arch",
              SearchField.ASSET_FORMAT_VALUE_1,
              SearchMapping.FilterType.ASSET
          ),
          new SearchMapping(
              "conan.settings.os",
              "attributes.conan.settings.os",
              "Conan os",
              SearchField.ASSET_FORMAT_VALUE_2,
              SearchMapping.FilterType.ASSET
          ),
          new SearchMapping(
              "conan.settings.compiler",
              "attributes.conan.settings.compiler",
              "Conan compiler",
              SearchField.ASSET_FORMAT_VALUE_3,
              SearchMapping.FilterType.ASSET
          ),
          new SearchMapping(
              "conan.settings.compiler.version",
              "attributes.conan.settings.compiler.version",
              "Conan compiler version",
              SearchField.ASSET_FORMAT_VALUE_4,
              SearchMapping.FilterType.ASSET
          ),
          new SearchMapping(
              "conan.settings.compiler.runtime",
              "attributes.conan.settings.compiler.runtime",
              "Conan compiler runtime",
              SearchField.ASSET_FORMAT_VALUE_5,
              SearchMapping.FilterType.ASSET
          )
      )
      .build();

  @Override
  public Iterable<SearchMapping> get() {
    // Clustered nodes get the extended list, and all other nodes get only the five base mappings.
    if (nodeAccess.isClustered()) {
      return HA_MAPPINGS;
    }
    return MAPPINGS;
  }
}
