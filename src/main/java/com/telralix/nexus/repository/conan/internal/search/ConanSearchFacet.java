/*
 * Exposes Conan search to request handlers: a component search by a reference-style query string,
 * and a listing of binary package assets for given coordinates.
 */
package com.telralix.nexus.repository.conan.internal.search;

import com.telralix.nexus.repository.conan.ConanCoords;

import java.util.stream.Stream;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.search.ComponentSearchResult;

@Facet.Exposed
public interface ConanSearchFacet
    extends Facet
{
  Stream<ComponentSearchResult> componentSearch(String query);

  Stream<FluentAsset> listExistingBinaries(ConanCoords coord);
}
