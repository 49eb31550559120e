package com.telralix.nexus.repository.datastore;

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
 * Conan {@link ContentFacet}
 */
@Facet.Exposed
public interface ConanContentFacet
    extends ContentFacet
{
  /**
   * Get a content {@link FluentAsset} with the given path.
   *
   * @param coords The path to the asset, must not be {@code null}.
   * @param assetKind The kind of asset to retrieve, must not be {@code null}.
   *
   * @return An {@link Optional} that may contain the requested {@link Asset}
   *
   * @throws IllegalArgumentException {@code coords} is {@code null}
   */
  Optional<FluentAsset> getAsset(ConanCoords coords, AssetKind assetKind);

  /**
   * Get a content {@link FluentComponent} for the given coords.
   *
   * @param coords The coords for the component to retrieve, must not be {@code null}.
   *
   * @return An {@link Optional} that may contain the requested {@link Component}
   *
   * @throws IllegalArgumentException the revision in {@code coords} is {@code null}
   */
  Optional<FluentComponent> getComponent(ConanRevisionsCoords coords);

  /**
   * Create or update a content {@link FluentAsset} given the specified component and coordinates.
   *
   * @param payload The associated content to be persisted, must not be {@code null}.
   * @param coords The coordinates for the content entity, must not be {@code null}.
   * @param assetKind The kind of asset to create or update
   *
   * @return The created or updated {@link Asset}
   *
   * @throws IllegalArgumentException {@code coords} or {@code assetKind} is {@code null}
   */
  FluentAsset putPackage(Payload payload, ConanCoords coords, AssetKind assetKind);

  /**
   * Get the {@link FluentAsset} for the recipe revision.
   *
   * @param coords the coords for the asset to retrieve, must not be {@code null}
   * @return An {@link Optional} containing the recipe revision asset
   *
   * @throws IllegalArgumentException the recipe in {@code coords} is {@code null}
   */
  Optional<FluentAsset> getRevisionsRecipeAsset(ConanRevisionsCoords coords);

  /**
   * Create or update a content {@link FluentAsset} with the given coordinates and kind.
   *
   * @param payload the associated content to be persisted, must not be {@code null}
   * @param coords the coordinates for the content entity, must not be {@code null}
   * @param assetKind the kind of asset to create or update
   *
   * @return The created or updated {@link Asset}
   *
   * @throws IllegalArgumentException {@code coords} or {@code assetKind} is {@code null}
   */
  Optional<FluentAsset> putMetadata(Payload payload, ConanCoords coords, AssetKind assetKind);

  /**
   * List the existing binaries for a given recipe.
   *
   * @param coords coordinate object for the new or updated binary asset, must not be {@code null}
   *
   * @return The list of existing binaries for the recipe
   */
  Stream<FluentAsset> listExistingBinaries(ConanCoords coords);

  /**
   * Returns a List of {@link Asset} for the Conan Info of a Component. If there are no Conan Info's then this method
   * will return an empty List.
   *
   * @param component The {@link Component} containing the conaninfo(s) asset(s)
   *
   * @return A {@link List} of {@link Asset}, or empty list if there are none
   */
  List<Asset> getConanInfoAssets(Component component);

  /**
   * Returns a List of {@link Asset} for the Conan Info of a Component. If there are no Conan Info's then this method
   * will return an empty List.
   *
   * @param coords The {@link ConanRevisionsCoords} containing the component and conaninfo(s) asset(s)
   * @return A {@link Optional} of {@link List} of {@link Asset}, or empty Optional if there are none
   */
  Optional<List<Asset>> getConanInfos(ConanRevisionsCoords coords);

  /**
   * Find the latest {@link Component} that matches the unique recipe revision coordinates and owns an asset with the
   * same path as coordinates item path.
   *
   * @param coords Coordinates identifying the node, must not be {@code null}.
   * @return The Component that matches the path in {@link ConanRevisionsCoords}, if it exists
   */
  Optional<Component> findComponentWithLatestRecipeRevision(ConanRevisionsCoords coords);

  /**
   * Find All {@link Component} that matches the unique recipe revision coordinates and owns an asset with the
   * same path as coordinates item path.
   *
   * @param coords Coordinates identifying the node, must not be {@code null}.
   * @return A {@link List} of {@link Component}, or empty list if there are none
   */
  List<Component> findComponentsWithRecipeRevisions(ConanRevisionsCoords coords);

  /**
   * Find All {@link Asset} that matches the unique recipe revision coordinates and path .
   *
   * @param coords Coordinates identifying the node, must not be {@code null}.
   * @return A {@link List} of {@link Asset}, or empty list if there are none
   */
  List<Asset> findAssetsWithPackageRevisions(ConanRevisionsCoords coords);

  /**
   * Find the latest {@link Asset} that matches the unique package revision coordinates and path.
   *
   * @param coords Coordinates identifying the node, must not be {@code null}.
   * @return The Asset for revision at end of the path https://conan.pkg/1/2/3#456, it it exists
   */
  Optional<Asset> findAssetWithLatestPackageRevision(ConanRevisionsCoords coords);

  /**
   * Find All {@link Asset} that matches the unique recipe revision coordinates and owns an asset with the same path as
   * coordinates item path, e.g., /1.2.3/_/_/latest/package/456 -> /1.2.3/_/_/8b0fc/package/789 or
   * /1.2.3/_/_/,456,/package/789 -> /1.2.3/_/_/8b0fc/package/789/,456, (if matches revision 456).
   *
   * @param coords Coordinates identifying the node, must not be {@code null}.
   * @return A {@link List} of {@link Asset}, or empty list if there are none
   */
  List<Asset> findAssetsAsRecipeRevisionFiles(ConanRevisionsCoords coords);

  /**
   * Get the {@link FluentAsset} for the package revision.
   *
   * @param coords the coords for the asset to retrieve, must not be {@code null}
   * @return An {@link Optional} containing the package revision asset
   *
   * @throws IllegalArgumentException the recipe in {@code coords} is {@code null}
   */
  Optional<FluentAsset> getRevisionsPackageAsset(ConanRevisionsCoords coords);

  /**
   * Find All {@link Asset} that matches the unique recipe revision coordinates and owns an asset with the same path as
   * coordinates item path, e.g., /1.2.3/_/_/8b0fc/package/789 -> /1.2.3/_/_/latest/package/456 or
   * /1.2.3/_/_/8b0fc/package/789/,456, -> /1.2.3/_/_/,456,/package/789 (if matches revision 456).
   *
   * @param coords Coordinates identifying the node, must not be {@code null}.
   * @return A {@link List} of {@link Asset}, or empty list if there are none
   */
  List<Asset> findAssetsAsPackageRevisionFiles(ConanRevisionsCoords coords);

  /**
   * Get a {@link Content} with the given path.
   *
   * @param path The path to the asset, must not be {@code null}.
   *
   * @return An {@link Optional} that may contain the requested {@link Content}
   */
  Optional<Content> get(String path);

  /**
   * put content on specific path
   *
   * @param coords The path to the asset, must not be {@code null}.
   * @param assetKind The kind of asset to retrieve, must not be {@code null}.
   * @param path path of the asset
   * @param payload payload of the asset
   */
  Content putRevisionsAsset(ConanRevisionsCoords coords, AssetKind assetKind, String path, Payload payload);
}
