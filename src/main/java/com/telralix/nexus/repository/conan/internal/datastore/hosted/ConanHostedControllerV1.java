/*
 * Registers the V1 protocol routes of a hosted repository on a router builder. These are the
 * upload-URL route, one upload route per uploadable asset kind, the binary listing and search
 * routes, and the digest route. The download, asset and package-snapshot GET routes come from the
 * inherited createGetRoutes. Each route is added through the inherited createRoute, paired with an
 * asset kind or with none.
 */
package com.telralix.nexus.repository.conan.internal.datastore.hosted;

import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.common.v1.ConanRoutes;
import com.telralix.nexus.repository.conan.internal.datastore.v1.ConanControllerV1;
import com.telralix.nexus.repository.conan.internal.hosted.v1.ConanHostedHandlers;
import com.telralix.nexus.repository.conan.internal.search.ConanListBinariesHandler;
import com.telralix.nexus.repository.conan.internal.search.ConanSearchHandler;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.sonatype.nexus.repository.view.Router;
import org.springframework.stereotype.Component;

@Component
@Singleton
public class ConanHostedControllerV1
    extends ConanControllerV1
{
  /**
   * The search and list-binaries handlers are injected into fields rather than through a
   * constructor, so they are set only after construction and before attach is used.
   */
  @Inject
  private ConanSearchHandler searchHandler;

  @Inject
  private ConanListBinariesHandler listBinariesHandler;

  public void attach(final Router.Builder builder) {
    // upload urls
    createRoute(builder, ConanRoutes.uploadUrls(), AssetKind.DOWNLOAD_URL, ConanHostedHandlers.uploadUrl);

    // These six routes all share one upload handler and differ only in the path pattern and the
    // asset kind passed alongside it.
    createRoute(builder, ConanRoutes.uploadManifest(), AssetKind.CONAN_MANIFEST, ConanHostedHandlers.uploadContentHandler);
    createRoute(builder, ConanRoutes.uploadConanfile(), AssetKind.CONAN_FILE, ConanHostedHandlers.uploadContentHandler);
    createRoute(builder, ConanRoutes.uploadConanInfo(), AssetKind.CONAN_INFO, ConanHostedHandlers.uploadContentHandler);
    createRoute(builder, ConanRoutes.uploadConanPackageZip(), AssetKind.CONAN_PACKAGE, ConanHostedHandlers.uploadContentHandler);
    createRoute(builder, ConanRoutes.uploadConanSource(), AssetKind.CONAN_SOURCES, ConanHostedHandlers.uploadContentHandler);
    createRoute(builder, ConanRoutes.uploadConanExportZip(), AssetKind.CONAN_EXPORT, ConanHostedHandlers.uploadContentHandler);

    // Other
    createRoute(builder, ConanRoutes.listBinaries(), null, listBinariesHandler);
    // The listing and search routes are given no asset kind because each is bound to a specific
    // handler rather than to a stored asset type.
    createRoute(builder, ConanRoutes.searchQuery(), null, searchHandler);
    createRoute(builder, ConanRoutes.digest(), AssetKind.DIGEST, ConanHostedHandlers.getDigest);

    // The three handlers are passed in the order download URL, assets, package snapshot, which is
    // the order createGetRoutes takes them.
    createGetRoutes(builder, ConanHostedHandlers.getDownloadUrl, ConanHostedHandlers.getAssets,
        ConanHostedHandlers.getPackageSnapshot);
  }
}
