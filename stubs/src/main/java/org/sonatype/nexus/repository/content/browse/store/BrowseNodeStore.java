// Stand-in for the host program's API: the format's browse tree store (holds its DAO, nothing more).
package org.sonatype.nexus.repository.content.browse.store;

import org.sonatype.nexus.datastore.api.DataSessionSupplier;
import org.sonatype.nexus.repository.content.store.ContentStoreSupport;

public class BrowseNodeStore<T extends BrowseNodeDAO>
    extends ContentStoreSupport<T>
{
  public BrowseNodeStore(
      final DataSessionSupplier sessionSupplier,
      final boolean clustered,
      final String contentStoreName,
      final Class<T> daoClass)
  {
    super(sessionSupplier, clustered, contentStoreName, daoClass);
  }
}
