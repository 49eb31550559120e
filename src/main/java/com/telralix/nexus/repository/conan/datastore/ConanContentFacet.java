/*
 * Declares the Conan-specific storage operations a repository exposes on top of the generic
 * content facet, and is marked exposed so it can be looked up by this interface. Lookups take
 * either plain Conan coordinates, optionally narrowed by an asset kind, or revision-aware
 * coordinates. Writes take a payload and return the stored asset or content. Results that may be
 * absent come back as Optional, while putPackage, putRevisionsAsset and the list finders return
 * their values directly.
 */
package com.telralix.nexus.repository.conan.datastore;

import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.ConanCoords;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;

/**
 * Conan {@link ContentFacet} stored in the database.
 */
@Facet.Exposed
public interface ConanContentFacet
    extends ContentFacet
{

  Optional<FluentAsset> getAsset(ConanCoords coords, AssetKind kind);

  Optional<FluentComponent> getComponent(ConanRevisionsCoords coords);

  FluentAsset putPackage(Payload payload, ConanCoords coords, AssetKind kind);

  Optional<FluentAsset> getRevisionsRecipeAsset(ConanRevisionsCoords coords);

  Optional<FluentAsset> putMetadata(Payload payload, ConanCoords coords, AssetKind kind);

  Stream<FluentAsset> listExistingBinaries(ConanCoords coords);

  List<Asset> getConanInfoAssets(Component component);

  /**
   * Wraps the list in Optional, so the type separates finding nothing at all from finding an empty
   * list.
   */
  Optional<List<Asset>> getConanInfos(ConanRevisionsCoords coordinates);

  Optional<Component> findComponentWithLatestRecipeRevision(ConanRevisionsCoords coordinates);

  List<Component> findComponentsWithRecipeRevisions(ConanRevisionsCoords coordinates);

  List<Asset> findAssetsWithPackageRevisions(ConanRevisionsCoords coordinates);

  Optional<Asset> findAssetWithLatestPackageRevision(ConanRevisionsCoords coordinates);

  List<Asset> findAssetsAsRecipeRevisionFiles(ConanRevisionsCoords coordinates);

  Optional<FluentAsset> getRevisionsPackageAsset(ConanRevisionsCoords coords);

  List<Asset> findAssetsAsPackageRevisionFiles(ConanRevisionsCoords coordinates);

  Optional<Content> get(String path);

  /**
   * Unlike putPackage, this takes the storage path explicitly alongside the coordinates and the
   * kind.
   */
  Content putRevisionsAsset(ConanRevisionsCoords coords, AssetKind assetKind, String path, Payload content);
}
