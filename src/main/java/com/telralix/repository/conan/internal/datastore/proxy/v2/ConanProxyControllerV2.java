/*
 * Contract for adding Conan proxy routes to a repository's router builder.
 */
package com.telralix.repository.conan.internal.datastore.proxy.v2;

import org.sonatype.nexus.repository.view.Router;

public interface ConanProxyControllerV2
{
  void attach(Router.Builder builder);
}
