/*
 * Tests the Conan blob-restore strategy in the running host. It checks that stored paths give an
 * AssetKind and ConanCoords, and that a path outside the Conan layout gives no coordinates. It
 * also checks that a restore run rebuilds deleted asset rows from the blobs they leave behind. All
 * tests share the single launcher from ConanHost, so the restore test uses its own recipe name to
 * keep its content apart from other tests.
 */
package com.telralix.nexus.blobstore.restore.conan;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.ConanCoords;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.restore.RestoreMetadataDriver;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentAssets;
import org.sonatype.nexus.repository.content.store.AssetStore;
import org.sonatype.nexus.repository.content.store.InternalIds;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.springframework.context.ApplicationContext;

import static com.telralix.nexus.repository.conan.ConanHost.launcher;
import static com.telralix.nexus.repository.conan.ConanHost.put;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConanRestoreBlobStrategyTest
{
  /**
   * Takes the strategy bean from the running context and gives it the AssetKind that the static
   * getAssetKind derives from the same path, so both steps are tested together.
   */
  private static ConanCoords coords(final String path) throws Exception {
    ConanRestoreBlobStrategy strategy = launcher().getContext().getBean(ConanRestoreBlobStrategy.class);
    return strategy.getCoords(path, ConanRestoreBlobStrategy.getAssetKind(path));
  }

  @Test
  void storedPathsGiveTheirAssetKindAndCoordinates() throws Exception {
    // Stored recipe files put the user before the project, so conans/demo/zlib gives group demo
    // and project zlib, with no package id.
    assertEquals(AssetKind.CONAN_FILE, ConanRestoreBlobStrategy.getAssetKind("/conans/demo/zlib/1.3/stable/conanfile.py"));
    assertEquals(new ConanCoords("conans", "demo", "zlib", "1.3", "stable", null),
        coords("/conans/demo/zlib/1.3/stable/conanfile.py"));

    String packageFile = "/conans/demo/zlib/1.3/stable/packages/0a1b/conan_package.tgz";
    assertEquals(AssetKind.CONAN_PACKAGE, ConanRestoreBlobStrategy.getAssetKind(packageFile));
    // The segment after packages becomes the package id, here 0a1b, and the other coordinates stay
    // as for the recipe.
    assertEquals(new ConanCoords("conans", "demo", "zlib", "1.3", "stable", "0a1b"), coords(packageFile));

    // download kinds put the project first
    String snapshot = "/conans/zlib/1.3/demo/stable/packages/0a1b";
    assertEquals(AssetKind.CONAN_PACKAGE_SNAPSHOT, ConanRestoreBlobStrategy.getAssetKind(snapshot));
    // The order differs, but the snapshot path gives the same coordinates as the package file
    // above, so both name the same package.
    assertEquals(new ConanCoords("conans", "demo", "zlib", "1.3", "stable", "0a1b"), coords(snapshot));

    String downloadUrls = "/conans/zlib/1.3/demo/stable/download_urls";
    assertEquals(AssetKind.DOWNLOAD_URL, ConanRestoreBlobStrategy.getAssetKind(downloadUrls));
    assertEquals(new ConanCoords("conans", "demo", "zlib", "1.3", "stable", null), coords(downloadUrls));
  }

  @Test
  void pathOutsideTheConanLayoutIsRefused() throws Exception {
    // A path that does not start with the conans layout gives null coordinates, not an exception.
    assertNull(coords("/v2/other/conanfile.py"));
  }

  /**
   * The asset rows are removed through the asset store, which leaves the blobs in the blob store.
   */
  @Test
  void restoreRebuildsDeletedAssetsFromTheirBlobsAndSkipsOtherNames() throws Exception {
    ApplicationContext context = launcher().getContext();
    // Paths start with a slash, the same form used to look the assets up again below.
    String recipe = "/conans/demo/restoredrecipe/1.0/stable/conanfile.py";
    String info = "/conans/demo/restoredrecipe/1.0/stable/packages/p1/conaninfo.txt";
    Map<String, byte[]> files = Map.of(
        recipe, "from conans import ConanFile\n".getBytes(StandardCharsets.UTF_8),
        info, "[settings]\n    os=Linux\n".getBytes(StandardCharsets.UTF_8));
    for (String path : files.keySet()) {
      // Each file is put straight to its storage path with the admin credentials, which creates
      // its asset row and its blob.
      assertEquals(200, put("/repository/conan-hosted" + path, files.get(path)).statusCode());
    }

    FluentAssets assets = context.getBean(RepositoryManager.class).get("conan-hosted").facet(ContentFacet.class).assets();
    AssetStore<?> assetStore = context.getBean("conanAssetStore", AssetStore.class);
    for (String path : files.keySet()) {
      // deleteAsset must answer true for each path, so the restore below has rows to rebuild
      // rather than rows still present.
      assertTrue(assetStore.deleteAsset(InternalIds.internalAssetId(assets.path(path).find().orElseThrow())));
    }
    BlobStore blobStore = context.getBean(BlobStore.class);
    // This blob belongs to the same repository but has a name outside the Conan layout, so the
    // restore must skip it and not create an asset.
    Blob other = blobStore.create(new ByteArrayInputStream(files.get(recipe)),
        Map.of(BlobStore.BLOB_NAME_HEADER, "/restoredrecipe/readme.txt", BlobStore.REPO_NAME_HEADER, "conan-hosted"));

    context.getBean(RestoreMetadataDriver.class).restore();

    for (String path : files.keySet()) {
      FluentAsset asset = assets.path(path).find().orElseThrow();
      // The component name comes back from the path, restoredrecipe, and the content is exactly
      // the bytes first uploaded.
      assertEquals("restoredrecipe", asset.component().orElseThrow().name());
      assertArrayEquals(files.get(path), asset.download().openInputStream().readAllBytes());
    }
    // The odd blob got no asset, which shows the strategy passed over it.
    assertFalse(assets.path("/restoredrecipe/readme.txt").find().isPresent());
    // The blob is removed at the end so it does not stay in the blob store that later tests share.
    blobStore.delete(other.getId());
  }
}
