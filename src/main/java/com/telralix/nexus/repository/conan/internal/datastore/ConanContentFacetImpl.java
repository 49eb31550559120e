/*
 * Stores and looks up Conan content in the repository's content store, for both plain Conan
 * coordinates and revision-aware coordinates. Each write ingests the payload into a temporary blob
 * hashed with HASH_ALGORITHMS, saves an asset at a path built by the proxy or revisions helpers,
 * links it to a component found or created from the same coordinates, and marks it cached. Simple
 * lookups go through the fluent asset and component builders. Revision queries cast stores() to
 * the Conan-specific asset and component stores and call their finders. Incoming paths with a
 * leading "/v2" are stored and looked up without that prefix.
 */
package com.telralix.nexus.repository.conan.internal.datastore;

import com.google.common.collect.ImmutableList;
import com.google.common.hash.HashCode;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.ConanCoords;
import com.telralix.nexus.repository.conan.ConanWritePolicySelector;
import com.telralix.nexus.repository.conan.internal.datastore.hosted.revisions.ConanHostedRevisionsBinariesHelper;
import com.telralix.nexus.repository.conan.internal.datastore.proxy.ConanProxyHelper;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsHelper;
import com.telralix.nexus.repository.datastore.ConanContentFacet;
import com.telralix.nexus.repository.datastore.store.ConanAssetStore;
import com.telralix.nexus.repository.datastore.store.ConanComponentStore;

import jakarta.inject.Inject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.AttributeOperation;
import org.sonatype.nexus.repository.content.RepositoryContent;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.facet.ContentFacetSupport;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentAssetBuilder;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.content.fluent.FluentComponentBuilder;
import org.sonatype.nexus.repository.content.store.FormatStoreManager;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.TempBlob;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * {@link ConanContentFacet} implementation
 */
@Component
@Qualifier("conan")
@Scope("prototype")
public class ConanContentFacetImpl
    extends ContentFacetSupport
    implements ConanContentFacet
{
  /**
   * Every ingest in this class computes all four digests. putMetadata later reads the MD5 one to
   * compare against the manifest hash.
   */
  public static final List<HashAlgorithm> HASH_ALGORITHMS = ImmutableList.of(
      HashAlgorithm.SHA256,
      HashAlgorithm.SHA1,
      HashAlgorithm.SHA512,
      HashAlgorithm.MD5
  );

  /**
   * Used only by putMetadata, first to fetch the expected hash for an asset path and then to check
   * the new blob against it.
   */
  private final ConanHashVerifier hashVerifier;

  @Inject
  protected ConanContentFacetImpl(
      @Qualifier("conan") final FormatStoreManager formatStoreManager,
      final ConanHashVerifier hashVerifier)
  {
    super(formatStoreManager);
    this.hashVerifier = hashVerifier;
  }

  /**
   * Strips the prefix only at the start: "/v2/conans/x" becomes "/conans/x", while "/conans/x" and
   * "/a/v2/x" are returned unchanged.
   */
  private static String stripV2(final String path) {
    return StringUtils.removeStart(path, "/v2");
  }

  @Override
  public Optional<Content> get(final String path) {
    // Returns empty when no asset exists at the stripped path; otherwise the asset's content is
    // downloaded.
    return assets().path(stripV2(path)).find().map(FluentAsset::download);
  }

  @Override
  public Optional<FluentAsset> getAsset(final ConanCoords coords, final AssetKind assetKind) {
    // Finds by path alone, with the path derived from coords and kind, so an existing asset is
    // returned whatever component it belongs to.
    return facet(ContentFacet.class).assets()
        .path(ConanProxyHelper.getProxyAssetPath(coords, assetKind))
        .find();
  }

  @Override
  public Optional<FluentAsset> getRevisionsRecipeAsset(final ConanRevisionsCoords coords) {
    final String assetPath = ConanRevisionsHelper.getRevisionsRecipePath(coords);
    return assets().path(assetPath).find();
  }

  @Override
  protected WritePolicy writePolicy(final Asset asset) {
    // Passes the repository's configured policy to the selector, which can return a different
    // policy depending on the asset.
    return ConanWritePolicySelector.select(asset, super.writePolicy(asset));
  }

  @SneakyThrows
  @Override
  public FluentAsset putPackage(final Payload payload, final ConanCoords coords, final AssetKind assetKind) {
    // The try-with-resources releases the temporary blob once the asset has been saved.
    // @SneakyThrows lets ingest's checked IOException escape without being declared.
    try (final TempBlob tempBlob = blobs().ingest(payload, HASH_ALGORITHMS)) {
      return assets().path(ConanProxyHelper.getProxyAssetPath(coords, assetKind))
          .component(getOrCreateComponent(coords))
          .kind(assetKind.name())
          .blob(tempBlob)
          .save()
          .markAsCached(payload);
    }
  }

  @SneakyThrows
  @Override
  public Content putRevisionsAsset(
      final ConanRevisionsCoords coords,
      final AssetKind assetKind,
      final String assetPath,
      final Payload payload)
  {
    // This is null when the coordinates carry no recipe revision; the asset is then saved without
    // a component.
    final FluentComponent component = getOrCreateRevisionsComponent(coords);
    // The CONAN_INFO branch below puts into this map, so the helper must return a mutable map.
    final Map<String, Object> formatAttributes = ConanRevisionsHelper.toAssetFormatAttributes(coords);

    try (final TempBlob tempBlob = blobs().ingest(payload, HASH_ALGORITHMS)) {
      if (assetKind == AssetKind.CONAN_INFO) {
        // Parses the ingested blob before it is saved and stores the result as a JSON string under
        // "infoBinary" in the asset's "conan" attributes.
        final String conanInfoAsJson = ConanHostedRevisionsBinariesHelper.getConanInfoAttributesAsJson(tempBlob);
        formatAttributes.put("infoBinary", conanInfoAsJson);
      }

      // The caller's path is used with only "/v2" removed. The revision lookup methods instead
      // build their own path from the coords.
      final FluentAssetBuilder fluentAssetBuilder = assets()
          .path(stripV2(assetPath))
          .blob(tempBlob)
          .kind(assetKind.name())
          .attributes("conan", formatAttributes);
      if (component != null) {
        fluentAssetBuilder.component(component);
      }

      // Unlike putPackage, this returns the saved content rather than the fluent asset.
      return fluentAssetBuilder.save().markAsCached(payload).download();
    }
  }

  @Override
  public Optional<FluentAsset> getRevisionsPackageAsset(final ConanRevisionsCoords coords) {
    final String assetPath = ConanRevisionsHelper.getRevisionsPackagePath(coords);
    return assets().path(assetPath).find();
  }

  @SneakyThrows
  @Override
  public Optional<FluentAsset> putMetadata(final Payload payload, final ConanCoords coords, final AssetKind assetKind) {
    try (final TempBlob tempBlob = blobs().ingest(payload, HASH_ALGORITHMS)) {
      final String assetPath = ConanProxyHelper.getProxyAssetPath(coords, assetKind);
      // Both hashes come from the shared verifier. The new one is the MD5 that ingest computed
      // because HASH_ALGORITHMS includes MD5.
      final HashCode hashFromManifest = hashVerifier.lookupHashFromAsset(getRepository(), assetPath);
      final HashCode newAssetHash = tempBlob.getHashes().get(HashAlgorithm.MD5);

      // When verification fails, nothing is saved and empty is returned, and the temporary blob is
      // still released by the try block.
      if (hashVerifier.verify(hashFromManifest, newAssetHash)) {
        return Optional.of(assets().path(assetPath)
            .component(getOrCreateComponent(coords))
            .kind(assetKind.name())
            .blob(tempBlob)
            .save()
            .markAsCached(payload));
      }
      return Optional.empty();
    }
  }

  @Override
  public Stream<FluentAsset> listExistingBinaries(final ConanCoords conanCoords) {
    // Returns an empty stream when no component matches the coords; no component is created.
    return getComponent(conanCoords).map(this::getPackageConanInfoAssets).orElse(Stream.empty());
  }

  @Override
  public List<Asset> getConanInfoAssets(final org.sonatype.nexus.repository.content.Component component) {
    // The cast requires the store manager to supply a ConanAssetStore; any other store type throws
    // ClassCastException here.
    final ConanAssetStore assetStore = (ConanAssetStore) stores().assetStore;

    return assetStore.findAssetsByComponentAndKind(getRepository(), component, AssetKind.CONAN_INFO.name());
  }

  @Override
  public Optional<List<Asset>> getConanInfos(final ConanRevisionsCoords coords) {
    // The two empty results mean different things. An empty Optional means no component exists for
    // the recipe at all. Optional of an empty list means components exist but none has a
    // "revision" attribute equal to the requested recipe revision. For example, components with
    // revisions "a1" and "b2" and a request for "c3" give an empty list.
    List<org.sonatype.nexus.repository.content.Component> components = findComponentsWithRecipeRevisions(coords);
    if (components.isEmpty()) {
      return Optional.empty();
    }

    Optional<org.sonatype.nexus.repository.content.Component> component = components.stream()
        .filter(comp -> Objects.equals(comp.attributes("conan").get("revision"),
            coords.getRecipeRevision()))
        .findFirst();
    if (!component.isPresent()) {
      return Optional.of(Collections.emptyList());
    }

    final ConanAssetStore assetStore = (ConanAssetStore) stores().assetStore;
    return Optional.of(assetStore.findAssetsByComponentAndKind(getRepository(), component.get(),
        AssetKind.CONAN_INFO.name()));
  }

  @Override
  public Optional<org.sonatype.nexus.repository.content.Component> findComponentWithLatestRecipeRevision(
      final ConanRevisionsCoords coords)
  {
    final ConanComponentStore conanComponentStore = (ConanComponentStore) stores().componentStore;
    final Repository repository = getRepository();

    // A null from the store becomes an empty Optional.
    return Optional.ofNullable(conanComponentStore.findComponentWithLatestRecipeRevision(repository, coords));
  }

  @Override
  public List<org.sonatype.nexus.repository.content.Component> findComponentsWithRecipeRevisions(
      final ConanRevisionsCoords coords)
  {
    final ConanComponentStore conanComponentStore = (ConanComponentStore) stores().componentStore;
    final Repository repository = getRepository();

    return conanComponentStore.findComponentsWithRecipeRevisions(repository, coords);
  }

  @Override
  public List<Asset> findAssetsWithPackageRevisions(final ConanRevisionsCoords coords) {
    // Looks up the single component whose version includes the recipe revision, and returns
    // nothing if it is absent.
    Optional<FluentComponent> component = getComponent(coords);
    if (!component.isPresent()) {
      return Collections.emptyList();
    }

    final ConanAssetStore conanAssetStore = (ConanAssetStore) stores().assetStore;
    final Repository repository = getRepository();

    List<Asset> assets = conanAssetStore.findPackageRevisions(repository, component.get(), coords);
    // Groups the assets by their "packageRevision" attribute. Every asset must carry that
    // attribute, because groupingBy throws on a null key.
    Map<String, List<Asset>> groupBy = assets.stream()
        .collect(Collectors.groupingBy(asset ->
            asset.attributes("conan").get(
                "packageRevision", String.class)));

    // Keeps the earliest-created asset of each package revision. For example, revision A with
    // assets created at t1 and t3 plus revision B with one at t2 yields A@t1 and B@t2. The list
    // order follows the HashMap and is not sorted.
    return groupBy.values().stream()
        .map(list -> list.stream().min(Comparator.comparing(RepositoryContent::created)))
        .filter(Optional::isPresent)
        .map(Optional::get)
        .collect(Collectors.toList());
  }

  @Override
  public List<Asset> findAssetsAsRecipeRevisionFiles(final ConanRevisionsCoords coords) {
    Optional<FluentComponent> component = getComponent(coords);
    if (!component.isPresent()) {
      return Collections.emptyList();
    }
    final ConanAssetStore conanAssetStore = (ConanAssetStore) stores().assetStore;
    final Repository repository = getRepository();
    return conanAssetStore.findRecipeRevisionFiles(repository, component.get(), coords);
  }

  @Override
  public List<Asset> findAssetsAsPackageRevisionFiles(final ConanRevisionsCoords coords) {
    Optional<FluentComponent> component = getComponent(coords);
    if (!component.isPresent()) {
      return Collections.emptyList();
    }
    final ConanAssetStore conanAssetStore = (ConanAssetStore) stores().assetStore;
    final Repository repository = getRepository();
    return conanAssetStore.findPackageRevisionFiles(repository, component.get(), coords);
  }

  @Override
  public Optional<Asset> findAssetWithLatestPackageRevision(final ConanRevisionsCoords coords) {
    // Picks the package revision whose earliest asset is newest. In the A@t1, B@t2 example this
    // gives B's asset, and it returns empty when the component or its assets are missing.
    return findAssetsWithPackageRevisions(coords).stream()
        .max(Comparator.comparing(RepositoryContent::created));
  }

  private Stream<FluentAsset> getPackageConanInfoAssets(final FluentComponent component) {
    return component.assets()
        .stream()
        .filter(ConanContentFacetImpl::isConanInfoAsset);
  }

  /**
   * Both checks must hold: "packages" anywhere in the path and a final segment equal to the
   * CONAN_INFO file name. A recipe-level conaninfo file outside any "packages" path is excluded.
   */
  private static boolean isConanInfoAsset(final FluentAsset fluentAsset) {
    if (fluentAsset.path().contains("packages")
        && fluentAsset.path().endsWith("/" + AssetKind.CONAN_INFO.getFilename())) {
      return true;
    }
    return false;
  }

  /**
   * find() only looks the component up and never creates one, unlike getOrCreateComponent.
   */
  private Optional<FluentComponent> getComponent(final ConanCoords coords) {
    return populateBuilder(coords).find();
  }

  @Override
  public Optional<FluentComponent> getComponent(final ConanRevisionsCoords coords) {
    return populateBuilder(coords).find();
  }

  /**
   * The version string comes from the proxy helper, and the normalized version is computed from
   * that same string for the repository's format. The lookup therefore matches components created
   * by getOrCreateComponent.
   */
  private FluentComponentBuilder populateBuilder(final ConanCoords coords) {
    return facet(ContentFacet.class).components()
        .name(coords.getProject())
        .namespace(coords.getGroup())
        .version(ConanProxyHelper.getComponentVersion(coords))
        .normalizedVersion(versionNormalizerService()
            .getNormalizedVersionByFormat(ConanProxyHelper.getComponentVersion(coords), repository().getFormat()));
  }

  /**
   * The version joins version, channel and recipe revision the same way
   * getOrCreateRevisionsComponent does, so lookups here find the components that method creates.
   */
  private FluentComponentBuilder populateBuilder(final ConanRevisionsCoords coords) {
    return facet(ContentFacet.class).components()
        .name(coords.getName())
        .namespace(coords.getUsername())
        .version(ConanRevisionsHelper.buildComponentVersion(coords.getVersion(), coords.getChannel(),
            coords.getRecipeRevision()))
        .normalizedVersion(versionNormalizerService()
            .getNormalizedVersionByFormat(
                ConanRevisionsHelper.buildComponentVersion(
                    coords.getVersion(), coords.getChannel(), coords.getRecipeRevision()),
                repository().getFormat()));
  }

  /**
   * Format attributes are written only when the component has no attributes yet. An existing
   * component keeps its stored baseVersion and channel even if the coords differ.
   */
  private FluentComponent getOrCreateComponent(final ConanCoords coords) {
    final FluentComponent component = populateBuilder(coords).getOrCreate();
    if (isNewRepositoryContent(component)) {
      setConanFormatAttributes(component, coords);
    }

    return component;
  }

  @Nullable
  private FluentComponent getOrCreateRevisionsComponent(final ConanRevisionsCoords coords) {
    // Without a recipe revision no component version can be built, so the caller saves the asset
    // with no component.
    if (coords.getRecipeRevision() == null) {
      return null;
    }
    final Map<String, Object> coordinatesFormatAttributes = ConanRevisionsHelper.toComponentFormatAttributes(coords);
    String version = ConanRevisionsHelper.buildComponentVersion(
        coords.getVersion(), coords.getChannel(), coords.getRecipeRevision());

    // Unlike getOrCreateComponent, the "conan" attributes are passed to the builder here rather
    // than overlaid after creation.
    return components()
        .name(coords.getName())
        .namespace(coords.getUsername())
        .version(version)
        .normalizedVersion(versionNormalizerService().getNormalizedVersionByFormat(version, repository().getFormat()))
        .attributes("conan", coordinatesFormatAttributes)
        .getOrCreate();
  }

  private void setConanFormatAttributes(final FluentComponent component, final ConanCoords coordinates) {
    final Map<String, String> conanAttributes = new HashMap<>();
    conanAttributes.put("baseVersion", coordinates.getVersion());
    conanAttributes.put("channel", coordinates.getChannel());

    // OVERLAY merges these two keys into any existing "conan" attribute map instead of replacing
    // the whole map.
    component.attributes(AttributeOperation.OVERLAY, "conan", conanAttributes);
  }

  private boolean isNewRepositoryContent(final RepositoryContent repositoryContent) {
    // An empty attribute map is taken to mean the component was just created. An existing
    // component that has no attributes at all is also treated as new.
    return repositoryContent.attributes().isEmpty();
  }
}
