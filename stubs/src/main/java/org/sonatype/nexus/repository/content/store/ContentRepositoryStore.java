// Stand-in for the host program's API: the format's content repositories, one row per repository name.
package org.sonatype.nexus.repository.content.store;

import org.sonatype.nexus.datastore.api.DataSessionSupplier;

public class ContentRepositoryStore<T extends ContentRepositoryDAO>
    extends ContentStoreSupport<T>
{
  public ContentRepositoryStore(
      final DataSessionSupplier sessionSupplier,
      final boolean clustered,
      final String contentStoreName,
      final Class<T> daoClass)
  {
    super(sessionSupplier, clustered, contentStoreName, daoClass);
  }

  /**
   * The content repository id of the named repository, created on first use.
   */
  public int getOrCreateId(final String repositoryName) {
    return transact(() -> {
      Integer id = dao().readContentRepositoryId(repositoryName);
      if (id == null) {
        dao().createContentRepository(repositoryName);
        id = dao().readContentRepositoryId(repositoryName);
      }
      return id;
    });
  }
}
