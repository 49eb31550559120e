/*
 * Contract for registering the Conan revisions proxy routes on a repository router.
 */
package com.telralix.nexus.repository.conan.internal.datastore.proxy.v2;

import org.sonatype.nexus.repository.view.Router;

public interface ConanProxyControllerV2 {

  void attach(Router.Builder builder);

}
