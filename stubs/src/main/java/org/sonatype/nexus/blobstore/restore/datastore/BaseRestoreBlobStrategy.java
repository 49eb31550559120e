// Stand-in for the host program's API: base of a format's strategy that rebuilds an asset from a stored blob.
package org.sonatype.nexus.blobstore.restore.datastore;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.facet.ContentFacet;

public abstract class BaseRestoreBlobStrategy<T extends DataStoreRestoreBlobData>
    extends ComponentSupport
{
  private final DryRunPrefix dryRunPrefix;

  protected BaseRestoreBlobStrategy(final DryRunPrefix dryRunPrefix) {
    this.dryRunPrefix = dryRunPrefix;
  }

  /**
   * Recreates the asset of the blob when the strategy says it can and the repository has no asset at its path; a dry
   * run only logs what it would do.
   */
  public void restore(final Properties properties, final Blob blob, final BlobStore blobStore, final boolean isDryRun) {
    T data = createRestoreData(properties, blob, blobStore);
    if (!canAttemptRestore(data)) {
      return;
    }
    if (data.getRepository().facet(ContentFacet.class).assets().path(getAssetPath(data)).find().isPresent()) {
      log.debug("Skipping blob {}: asset {} exists", blob.getId(), getAssetPath(data));
      return;
    }
    String prefix = isDryRun ? dryRunPrefix.get() : "";
    log.info("{}Restoring asset {} from blob {}", prefix, getAssetPath(data), blob.getId());
    if (!isDryRun) {
      try {
        createAssetFromBlob(blob, data);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  /**
   * Called once all blobs of a repository were restored.
   */
  public abstract void after(boolean updateAssets, Repository repository);

  protected abstract boolean canAttemptRestore(@Nonnull T data);

  protected abstract void createAssetFromBlob(Blob assetBlob, T data) throws IOException;

  protected abstract String getAssetPath(@Nonnull T data);

  protected abstract T createRestoreData(Properties properties, Blob blob, BlobStore blobStore);

  protected abstract boolean isComponentRequired(T data);
}
