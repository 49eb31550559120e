/*
 * Carries the body of ConanAssetStore.findAssetsByComponentAndKind for the transaction aspect. The
 * state array holds the store, repository, component, kind string and join point.
 */
package com.telralix.nexus.repository.datastore.store;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.Component;

public class ConanAssetStore$AjcClosure3
    extends AroundClosure
{
  public ConanAssetStore$AjcClosure3(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    Object[] state = (Object[]) this.state;

    // Slot 3 is the kind String here rather than coordinates. The array order must match the one
    // built in findAssetsByComponentAndKind.
    return ConanAssetStore.findAssetsByComponentAndKindBody((ConanAssetStore) state[0],
                                                  (Repository) state[1],
                                                  (Component) state[2],
                                                  (String) state[3],
                                                  (JoinPoint) state[4]);
  }
}
