package com.telralix.nexus.repository.conan.internal.datastore.proxy.v1;

import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.common.v1.ConanRoutes;
import com.telralix.nexus.repository.conan.internal.datastore.proxy.handler.ConanProtocolHandler;
import com.telralix.nexus.repository.conan.internal.datastore.v1.ConanControllerV1;
import com.telralix.nexus.repository.conan.internal.proxy.v1.ConanProxyHandlers;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.sonatype.nexus.repository.view.Router;
import org.springframework.stereotype.Component;

/**
 * The Conan v1 routes of a proxy repository. A proxy is read-only, so only the GET routes are
 * attached; each ends with the Conan protocol check and then the generic proxy handler, which
 * answers from the cache or the remote. A client of another Conan major version gets 400.
 */
@Component
@Singleton
public class ConanProxyControllerV1
    extends ConanControllerV1
{
  @Inject
  private ConanProxyHandlers conanProxyHandlers;

  @Inject
  private ConanProtocolHandler conanProtocolHandler;

  /**
   * Each route carries the AssetKind the proxy facet caches its answer under; the search routes
   * carry none, so their answers are passed through uncached.
   */
  public void attach(final Router.Builder builder) {
    // The protocol check sits before the proxy handler, so a client of another major version is
    // turned away before the cache or the remote is touched.
    createRoute(builder, ConanRoutes.downloadUrls(), AssetKind.DOWNLOAD_URL,
        conanProtocolHandler, conanProxyHandlers.proxyHandler);
    createRoute(builder, ConanRoutes.digest(), AssetKind.DIGEST,
        conanProtocolHandler, conanProxyHandlers.proxyHandler);
    createRoute(builder, ConanRoutes.packageSnapshot(), AssetKind.CONAN_PACKAGE_SNAPSHOT,
        conanProtocolHandler, conanProxyHandlers.proxyHandler);
    // A file's AssetKind comes from its name, as in the base class's GET routes; those are not used
    // here because the protocol check has to sit right before the proxy handler.
    createRoute(builder, ConanRoutes.assets().handler(ConanControllerV1::fileToAssetKind), null,
        conanProtocolHandler, conanProxyHandlers.proxyHandler);
    // Listing binaries goes to the search handler, as recipe search does, not to the generic proxy
    // handler.
    createRoute(builder, ConanRoutes.listBinaries(), null,
        conanProtocolHandler, conanProxyHandlers.searchQueryHandler);
    createRoute(builder, ConanRoutes.searchQuery(), null,
        conanProtocolHandler, conanProxyHandlers.searchQueryHandler);
  }
}
