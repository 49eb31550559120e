// Stand-in for the host program's API: the restore run that rebuilds asset records from the blobs of the blob store.
package org.sonatype.nexus.blobstore.restore;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobId;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.file.FileBlobStore;
import org.sonatype.nexus.blobstore.restore.datastore.BaseRestoreBlobStrategy;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.BeanFactoryAnnotationUtils;
import org.springframework.stereotype.Component;

/**
 * Each stored, non-temporary blob whose repository exists goes to the restore strategy qualified with that
 * repository's format; afterwards each repository met gets the strategy's {@code after}.
 */
@Component
public class RestoreMetadataDriver
    extends ComponentSupport
{
  private final FileBlobStore blobStore;

  private final RepositoryManager repositoryManager;

  private final BeanFactory beanFactory;

  public RestoreMetadataDriver(
      final FileBlobStore blobStore,
      final RepositoryManager repositoryManager,
      final BeanFactory beanFactory)
  {
    this.blobStore = blobStore;
    this.repositoryManager = repositoryManager;
    this.beanFactory = beanFactory;
  }

  public void restore() {
    Set<Repository> restored = new LinkedHashSet<>();
    for (BlobId blobId : blobStore.blobIds()) {
      Blob blob = blobStore.get(blobId);
      if (blob == null || blob.getHeaders().containsKey(BlobStore.TEMPORARY_BLOB_HEADER)) {
        continue;
      }
      String repositoryName = blob.getHeaders().get(BlobStore.REPO_NAME_HEADER);
      Repository repository = repositoryName == null ? null : repositoryManager.get(repositoryName);
      if (repository == null) {
        log.debug("Skipping blob {}: no repository {}", blobId, repositoryName);
        continue;
      }
      Properties properties = new Properties();
      properties.putAll(blob.getHeaders());
      // This stub always passes false for the dry run, and true for updating assets in after,
      // whereas the real restore task takes such choices from its task settings.
      strategy(repository).restore(properties, blob, blobStore, false);
      restored.add(repository);
    }
    restored.forEach(repository -> strategy(repository).after(true, repository));
  }

  private BaseRestoreBlobStrategy<?> strategy(final Repository repository) {
    return BeanFactoryAnnotationUtils.qualifiedBeanOfType(
        beanFactory, BaseRestoreBlobStrategy.class, repository.getFormat().getValue());
  }
}
