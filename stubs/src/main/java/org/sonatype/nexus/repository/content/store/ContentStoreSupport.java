// Stand-in for the host program's API: base of the format stores, each bound to one MyBatis DAO interface.
package org.sonatype.nexus.repository.content.store;

import org.sonatype.nexus.datastore.api.DataSessionSupplier;

public abstract class ContentStoreSupport<T>
{
  private final DataSessionSupplier sessionSupplier;

  private final T dao;

  /**
   * Registers the DAO interface with MyBatis (loading the mapper XML at the interface's path).
   */
  protected ContentStoreSupport(
      final DataSessionSupplier sessionSupplier,
      final boolean clustered,
      final String contentStoreName,
      final Class<T> daoClass)
  {
    this.sessionSupplier = sessionSupplier;
    this.dao = sessionSupplier.dao(daoClass);
  }

  /**
   * The DAO; its calls use the thread's open session, or else one session per call.
   */
  protected T dao() {
    return dao;
  }

  /**
   * Runs the work in one session (one database transaction).
   */
  public <R, E extends Throwable> R transact(final DataSessionSupplier.Work<R, E> work) throws E {
    return sessionSupplier.transact(work);
  }
}
