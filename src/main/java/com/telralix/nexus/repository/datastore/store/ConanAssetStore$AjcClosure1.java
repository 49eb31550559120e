/*
 * Carries the body of ConanAssetStore.findPackageRevisions so the transaction aspect can run it.
 * The store, repository, component, coordinates and join point arrive in the state array in that
 * order.
 */
package com.telralix.nexus.repository.datastore.store;

import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.Component;

public class ConanAssetStore$AjcClosure1
    extends AroundClosure
{
  public ConanAssetStore$AjcClosure1(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;

    // Reads everything from this.state, not from args. The indices must match the array built in
    // findPackageRevisions, or a cast fails with ClassCastException.
    return ConanAssetStore.findPackageRevisionsBody((ConanAssetStore) state[0],
                                          (Repository) state[1],
                                          (Component) state[2],
                                          (ConanRevisionsCoords) state[3],
                                          (JoinPoint) state[4]);
  }
}
