/*
 * Repository facet contract for Conan: component search by a reference-style query string, and
 * streaming the stored binary assets for given coordinates.
 */
package com.telralix.repository.conan.internal.search;

import com.telralix.nexus.repository.conan.ConanCoords;

import java.util.stream.Stream;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.search.ComponentSearchResult;

/**
 * Exposed so handlers can obtain it with repository.facet(ConanSearchFacet.class).
 */
@Facet.Exposed
public interface ConanSearchFacet extends Facet {

  public Stream<ComponentSearchResult> componentSearch(final String query);

  public Stream<FluentAsset> listExistingBinaries(ConanCoords coords);

}
