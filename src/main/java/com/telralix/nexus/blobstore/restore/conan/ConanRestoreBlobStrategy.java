/*
 * Rebuilds Conan assets from orphaned blobs during a blob store restore. The blob name serves as
 * the asset path. Its kind comes from the path's shape or file name, and its coordinates come from
 * one of two regexes picked by that kind. canAttemptRestore skips blobs whose repository lacks the
 * Conan content facet or whose path cannot be parsed. createAssetFromBlob parses the path again
 * and stores the blob through the facet's putPackage.
 */
package com.telralix.nexus.blobstore.restore.conan;

import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.ConanAssetHelper;
import com.telralix.nexus.repository.conan.ConanCoords;
import com.telralix.nexus.repository.conan.ConanFormat;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.restore.datastore.BaseRestoreBlobStrategy;
import org.sonatype.nexus.blobstore.restore.datastore.DataStoreRestoreBlobData;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.view.payloads.DetachedBlobPayload;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Conan implementation of {@link RestoreBlobStrategy}.
 */
@Component
@Qualifier(ConanFormat.NAME)
@Singleton
public class ConanRestoreBlobStrategy
    extends BaseRestoreBlobStrategy<DataStoreRestoreBlobData>
{
  /**
   * Segment order for download kinds: after /conans/ come project, version, group and channel,
   * then an optional /packages/<sha>, and any trailing text is ignored. For example,
   * /conans/a/b/c/d/packages/e/x gives project=a, version=b, group=c, channel=d and sha=e.
   */
  private static final Pattern PROJECT_VERSION_GROUP = Pattern.compile(
      "/conans/(?<project>[^/]+)/(?<version>[^/]+)/(?<group>[^/]+)/(?<channel>[^/]+)?(/packages/(?<sha>"
          + "[^/]+))?.*");


  /**
   * Segment order for every other kind, with the first three segments read as group, project and
   * version. For example, /conans/a/b/c/d/x gives group=a, project=b, version=c, channel=d and a
   * null sha.
   */
  private static final Pattern GROUP_PROJECT_VERSION = Pattern.compile(
      "/conans/(?<group>[^/]+)/(?<project>[^/]+)/(?<version>[^/]+)/(?<channel>[^/]+)?(/packages/(?<sha>"
          + "[^/]+))?.*");

  /**
   * The whole path must match, ending at a lowercase hex package segment. So
   * /conans/a/b/c/d/packages/0f1 matches, but /conans/a/b/c/d/packages/0f1/x does not.
   */
  private static final Pattern PACKAGE_SNAPSHOT =
      Pattern.compile("/conans/[^/]+/[^/]+/[^/]+/[^/]+/packages/[0-9a-f]+");

  private final RepositoryManager repositoryManager;

  @Inject
  public ConanRestoreBlobStrategy(final DryRunPrefix dryRunPrefix, final RepositoryManager repositoryManager) {
    super(dryRunPrefix);
    this.repositoryManager = checkNotNull(repositoryManager);
  }

  @Override
  public void after(final boolean updateAssets, final Repository repository) {
    // no-op
  }

  @Override
  protected boolean canAttemptRestore(@Nonnull final DataStoreRestoreBlobData blobData) {
    Repository repository = blobData.getRepository();
    if (!repository.optionalFacet(ConanContentFacet.class).isPresent()) {
      log.warn("Skipping as Conan Facet not found on repository: {}", repository.getName());
      return false;
    }

    // Runs the full kind and coordinate parse; when the result is null, getCoords has already
    // logged an error for the same path.
    if (getKindCoords(blobData).coords == null) {
      log.warn("Skipping as unable to determine coordinates: {}", getAssetPath(blobData));
      return false;
    }
    return true;
  }

  @Override
  protected void createAssetFromBlob(final Blob assetBlob, final DataStoreRestoreBlobData blobData) throws IOException {
    final ConanContentFacet contentFacet = blobData.getRepository().facet(ConanContentFacet.class);
    // The parse is repeated here rather than kept from canAttemptRestore, so both see the same
    // kind and coordinates for a given blob name.
    KindCoords kindCoords = getKindCoords(blobData);
    contentFacet.putPackage(new DetachedBlobPayload(assetBlob), kindCoords.coords, kindCoords.assetKind);
  }

  /**
   * Snapshot paths are recognised by shape alone. Any other path is classified by its last
   * segment; for example, /conans/a/b/c/d/x yields the file name x.
   */
  static AssetKind getAssetKind(final String assetPath) {
    if (PACKAGE_SNAPSHOT.matcher(assetPath).matches()) {
      return AssetKind.CONAN_PACKAGE_SNAPSHOT;
    }
    String fileName = assetPath.substring(assetPath.lastIndexOf('/') + 1);
    return AssetKind.valueFromFileName(fileName);
  }

  ConanCoords getCoords(final String assetPath, final AssetKind assetKind) {
    Matcher matcher;
    // The kind picks the segment order, because download kinds and other kinds place group and
    // project in different positions.
    Pattern pattern = ConanAssetHelper.DOWNLOAD_ASSET_KINDS.contains(assetKind) ? PROJECT_VERSION_GROUP
        : GROUP_PROJECT_VERSION;
    matcher = pattern.matcher(assetPath);
    if (matcher.matches()) {
      return new ConanCoords(
          "conans",
          matcher.group("group"),
          matcher.group("project"),
          matcher.group("version"),
          matcher.group("channel"),
          matcher.group("sha")
      );
    }
    log.error("Unable to parse asset path to Conan coordinates: '{}'", assetPath);
    // Callers treat null as not restorable.
    return null;
  }

  private KindCoords getKindCoords(DataStoreRestoreBlobData blobData) {
    String assetPath = getAssetPath(blobData);
    AssetKind assetKind = getAssetKind(assetPath);
    ConanCoords coords = getCoords(assetPath, assetKind);
    return new KindCoords(assetKind, coords);
  }

  @Override
  protected String getAssetPath(@Nonnull final DataStoreRestoreBlobData blobData) {
    return blobData.getBlobName();
  }

  @Override
  protected DataStoreRestoreBlobData createRestoreData(
      final Properties properties,
      final Blob blob,
      final BlobStore blobStore)
  {
    return new DataStoreRestoreBlobData(blob, properties, blobStore, repositoryManager);
  }

  @Override
  protected boolean isComponentRequired(final DataStoreRestoreBlobData blobData) {
    // Answers true for every blob, whatever its kind.
    return true;
  }

  /**
   * Holds a kind and the coordinates from one parse; coords is null when the path matched neither
   * pattern.
   */
  private static class KindCoords {
    public final AssetKind assetKind;
    public final ConanCoords coords;

    public KindCoords(final AssetKind assetKind, final ConanCoords coords) {
      this.assetKind = assetKind;
      this.coords = coords;
    }
  }
}
