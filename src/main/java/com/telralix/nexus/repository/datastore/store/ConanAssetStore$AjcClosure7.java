/*
 * Carries the body of ConanAssetStore.findPackageRevisionFiles so the transaction aspect can
 * invoke it. Its state holds the store, repository, component, coordinates and join point, in that
 * order.
 */
package com.telralix.nexus.repository.datastore.store;

import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.Component;

public class ConanAssetStore$AjcClosure7
    extends AroundClosure
{
  public ConanAssetStore$AjcClosure7(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;

    // Unpacks the state by position and ignores args. The array built in findPackageRevisionFiles
    // must keep the same order and types.
    return ConanAssetStore.findPackageRevisionFilesBody((ConanAssetStore) state[0],
                                                  (Repository) state[1],
                                                  (Component) state[2],
                                                  (ConanRevisionsCoords) state[3],
                                                  (JoinPoint) state[4]);
  }
}
