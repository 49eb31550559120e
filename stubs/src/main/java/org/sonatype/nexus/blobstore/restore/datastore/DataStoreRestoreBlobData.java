// Stand-in for the host program's API: what a restore strategy gets to know about one blob.
package org.sonatype.nexus.blobstore.restore.datastore;

import java.util.Properties;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;

import static com.google.common.base.Preconditions.checkState;

public class DataStoreRestoreBlobData
{
  private final Blob blob;

  private final RepositoryManager repositoryManager;

  /**
   * Properties and blob store are dropped here; the host class keeps them.
   */
  public DataStoreRestoreBlobData(
      final Blob blob,
      final Properties properties,
      final BlobStore blobStore,
      final RepositoryManager repositoryManager)
  {
    this.blob = blob;
    this.repositoryManager = repositoryManager;
  }

  /**
   * The blob name: the path of the asset the blob belonged to.
   */
  public String getBlobName() {
    return blob.getHeaders().get(BlobStore.BLOB_NAME_HEADER);
  }

  /**
   * The repository named in the blob's headers.
   *
   * @throws IllegalStateException when no such repository exists
   */
  public Repository getRepository() {
    String name = blob.getHeaders().get(BlobStore.REPO_NAME_HEADER);
    Repository repository = name == null ? null : repositoryManager.get(name);
    checkState(repository != null, "No repository %s for blob %s", name, blob.getId());
    return repository;
  }
}
