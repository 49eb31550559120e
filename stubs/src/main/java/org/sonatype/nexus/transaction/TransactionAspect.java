// Stand-in for the host program's API: runs already-woven @Transactional bodies inside a data session.
package org.sonatype.nexus.transaction;

import org.aspectj.lang.ProceedingJoinPoint;
import org.sonatype.nexus.datastore.api.DataSessionSupplier;

import static com.google.common.base.Preconditions.checkState;

/**
 * No weaving happens here: code woven beforehand calls {@link #invoke} with the join point, and the body runs in the
 * thread's data session (opened, committed and closed here unless one is already open).
 */
public class TransactionAspect
{
  private static final TransactionAspect INSTANCE = new TransactionAspect();

  private volatile DataSessionSupplier sessionSupplier;

  public static TransactionAspect aspectOf() {
    return INSTANCE;
  }

  /**
   * Called by the data session supplier when it starts.
   */
  public void setDataSessionSupplier(final DataSessionSupplier sessionSupplier) {
    this.sessionSupplier = sessionSupplier;
  }

  public Object invoke(final ProceedingJoinPoint joinPoint, final Transactional transactional) throws Throwable {
    DataSessionSupplier sessions = sessionSupplier;
    checkState(sessions != null, "No data session supplier has started");
    return sessions.transact(joinPoint::proceed);
  }
}
