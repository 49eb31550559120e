// Stand-in for the host program's API: finds and saves the asset at one path, applying the write policy.
package org.sonatype.nexus.repository.content.facet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.sonatype.nexus.repository.IllegalOperationException;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentAssetBuilder;
import org.sonatype.nexus.repository.content.store.AssetBlobData;
import org.sonatype.nexus.repository.content.store.AssetData;
import org.sonatype.nexus.repository.content.store.AssetStore;
import org.sonatype.nexus.repository.content.store.InternalIds;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

class FluentAssetBuilderImpl
    implements FluentAssetBuilder
{
  private final ContentFacetSupport facet;

  private final String path;

  private final Map<String, Object> attributes = new LinkedHashMap<>();

  private Component component;

  private String kind;

  private TempBlob blob;

  FluentAssetBuilderImpl(final ContentFacetSupport facet, final String path) {
    this.facet = facet;
    this.path = path;
  }

  @Override
  public FluentAssetBuilder component(final Component component) {
    this.component = component;
    return this;
  }

  @Override
  public FluentAssetBuilder kind(final String kind) {
    this.kind = kind;
    return this;
  }

  @Override
  public FluentAssetBuilder blob(final TempBlob blob) {
    this.blob = blob;
    return this;
  }

  @Override
  public FluentAssetBuilder attributes(final String key, final Object value) {
    attributes.put(key, value);
    return this;
  }

  @Override
  public Optional<FluentAsset> find() {
    return facet.stores().assetStore.readPath(facet.contentRepositoryId(), path)
        .map(asset -> new FluentAssetImpl(facet, asset));
  }

  /**
   * A new asset needs a write policy other than DENY. Replacing an existing one asks {@code writePolicy(asset)}:
   * DENY refuses, ALLOW_ONCE refuses a new blob for an asset that has one.
   */
  @Override
  public FluentAsset save() {
    AssetStore<?> assetStore = facet.stores().assetStore;
    int repositoryId = facet.contentRepositoryId();
    AssetBlobData[] replaced = new AssetBlobData[1];

    AssetData saved = assetStore.transact(() -> {
      AssetData asset = assetStore.readPath(repositoryId, path).orElse(null);
      if (asset == null) {
        if (facet.configuredWritePolicy() == WritePolicy.DENY) {
          throw refused("is read-only");
        }
        asset = new AssetData();
        asset.repositoryId = repositoryId;
        asset.path = path;
        asset.created = ContentFacetSupport.now();
      }
      else {
        WritePolicy policy = facet.writePolicy(asset);
        if (policy == WritePolicy.DENY || (policy == WritePolicy.ALLOW_ONCE && blob != null && asset.blob != null)) {
          throw refused("does not allow updating assets");
        }
      }
      if (kind != null) {
        asset.kind = kind;
      }
      if (component != null) {
        asset.componentId = InternalIds.internalComponentId(component);
      }
      asset.attributes().backing().putAll(attributes);
      if (blob != null) {
        replaced[0] = asset.blob;
        asset.assetBlobId = facet.storeBlob(blob, path).assetBlobId;
      }
      asset.lastUpdated = ContentFacetSupport.now();
      if (asset.assetId == null) {
        assetStore.createAsset(asset);
      }
      else {
        assetStore.updateAsset(asset);
      }
      if (replaced[0] != null) {
        facet.stores().assetBlobStore.deleteAssetBlob(replaced[0].assetBlobId);
      }
      return assetStore.readPath(repositoryId, path).orElseThrow();
    });

    if (replaced[0] != null) {
      facet.deleteBlobFromStore(replaced[0]);
    }
    return new FluentAssetImpl(facet, saved);
  }

  private IllegalOperationException refused(final String reason) {
    return new IllegalOperationException("Repository " + facet.repository().getName() + " " + reason + ": " + path);
  }
}
