// Stand-in for the host program's API: base of a format's content facet, backed by the format's stores and the blob store.
package org.sonatype.nexus.repository.content.facet;

import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.hash.HashCode;
import com.google.common.hash.HashingInputStream;
import jakarta.inject.Inject;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobId;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.fluent.FluentAssets;
import org.sonatype.nexus.repository.content.fluent.FluentBlobs;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.content.fluent.FluentComponentBuilder;
import org.sonatype.nexus.repository.content.fluent.FluentComponents;
import org.sonatype.nexus.repository.content.store.AssetBlobData;
import org.sonatype.nexus.repository.content.store.FormatStoreManager;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * On init the repository gets its row in the format's content repository table. The blob store is injected through
 * {@link #setBlobStore}. The configured write policy is {@link WritePolicy#fromConfiguration}.
 */
public abstract class ContentFacetSupport
    extends FacetSupport
    implements ContentFacet
{
  private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

  private final ContentFacetStores stores;

  private final VersionNormalizerService versionNormalizerService = new VersionNormalizerService();

  private BlobStore blobStore;

  private Integer contentRepositoryId;

  protected ContentFacetSupport(final FormatStoreManager formatStoreManager) {
    this.stores = new ContentFacetStores(checkNotNull(formatStoreManager));
  }

  @Inject
  public void setBlobStore(final BlobStore blobStore) {
    this.blobStore = blobStore;
  }

  @Override
  protected void doInit(final Configuration configuration) throws Exception {
    super.doInit(configuration);
    contentRepositoryId = stores.contentRepositoryStore.getOrCreateId(getRepository().getName());
  }

  @Override
  public FluentAssets assets() {
    return path -> new FluentAssetBuilderImpl(this, path);
  }

  @Override
  public FluentComponents components() {
    return new FluentComponents()
    {
      @Override
      public FluentComponentBuilder name(final String name) {
        return new FluentComponentBuilderImpl(ContentFacetSupport.this, name);
      }

      @Override
      public Collection<FluentComponent> browse() {
        return stores.componentStore.browseComponents(contentRepositoryId()).stream()
            .map(component -> new FluentComponentImpl(ContentFacetSupport.this, component))
            .collect(Collectors.toList());
      }
    };
  }

  @Override
  public FluentBlobs blobs() {
    return this::ingest;
  }

  @Override
  public int contentRepositoryId() {
    checkState(contentRepositoryId != null, "Content facet of %s is not initialised", getRepository().getName());
    return contentRepositoryId;
  }

  protected ContentFacetStores stores() {
    return stores;
  }

  protected VersionNormalizerService versionNormalizerService() {
    return versionNormalizerService;
  }

  protected Repository repository() {
    return getRepository();
  }

  /**
   * The write policy for replacing the given existing asset; the configured one unless a format overrides this.
   */
  protected WritePolicy writePolicy(final Asset asset) {
    return configuredWritePolicy();
  }

  WritePolicy configuredWritePolicy() {
    return WritePolicy.fromConfiguration(getRepository().getConfiguration());
  }

  BlobStore blobStore() {
    return checkNotNull(blobStore, "No blob store injected");
  }

  static OffsetDateTime now() {
    return OffsetDateTime.now().truncatedTo(ChronoUnit.MICROS);
  }

  /**
   * Writes the payload to a temporary blob, computing the digests on the way.
   */
  private TempBlob ingest(final Payload payload, final Iterable<HashAlgorithm> hashing) throws IOException {
    Map<String, String> headers = new LinkedHashMap<>();
    headers.put(BlobStore.TEMPORARY_BLOB_HEADER, "true");
    headers.put(BlobStore.REPO_NAME_HEADER, getRepository().getName());
    // A payload without a content type is stored as application/octet-stream; the host facet
    // detects the type from the content instead.
    headers.put(BlobStore.CONTENT_TYPE_HEADER,
        payload.getContentType() != null ? payload.getContentType() : DEFAULT_CONTENT_TYPE);

    Map<HashAlgorithm, HashingInputStream> hashers = new LinkedHashMap<>();
    Blob blob;
    try (InputStream in = payload.openInputStream()) {
      InputStream chain = in;
      for (HashAlgorithm algorithm : hashing) {
        HashingInputStream hasher = new HashingInputStream(algorithm.function(), chain);
        hashers.put(algorithm, hasher);
        chain = hasher;
      }
      blob = blobStore().create(chain, headers);
    }
    Map<HashAlgorithm, HashCode> hashes = new LinkedHashMap<>();
    hashers.forEach((algorithm, hasher) -> hashes.put(algorithm, hasher.hash()));
    return new TempBlob(blob, hashes, blobStore());
  }

  /**
   * Copies the temp blob into a permanent blob named after the asset path and records it as an asset blob.
   */
  AssetBlobData storeBlob(final TempBlob tempBlob, final String path) {
    Map<String, String> headers = new LinkedHashMap<>();
    headers.put(BlobStore.BLOB_NAME_HEADER, path);
    headers.put(BlobStore.REPO_NAME_HEADER, getRepository().getName());
    String contentType = tempBlob.getBlob().getHeaders().getOrDefault(BlobStore.CONTENT_TYPE_HEADER, DEFAULT_CONTENT_TYPE);
    headers.put(BlobStore.CONTENT_TYPE_HEADER, contentType);
    Blob blob = blobStore().copy(tempBlob.getBlob().getId(), headers);

    AssetBlobData assetBlob = new AssetBlobData();
    assetBlob.blobId = blob.getId().asUniqueString();
    assetBlob.blobSize = blob.getSize();
    assetBlob.contentType = contentType;
    tempBlob.getHashes().forEach((algorithm, hash) -> assetBlob.checksums.put(algorithm.name(), hash.toString()));
    assetBlob.blobCreated = now();
    stores.assetBlobStore.createAssetBlob(assetBlob);
    return assetBlob;
  }

  void deleteBlobFromStore(final AssetBlobData assetBlob) {
    blobStore().delete(new BlobId(assetBlob.blobId));
  }
}
