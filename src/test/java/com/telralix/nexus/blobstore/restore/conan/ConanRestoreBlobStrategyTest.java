package com.telralix.nexus.blobstore.restore.conan;

import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.ConanCoords;

import org.junit.jupiter.api.Test;

import static com.telralix.nexus.repository.conan.ConanHost.launcher;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ConanRestoreBlobStrategyTest
{
  private static ConanCoords coords(final String path) throws Exception {
    ConanRestoreBlobStrategy strategy = launcher().getContext().getBean(ConanRestoreBlobStrategy.class);
    return strategy.getCoords(path, ConanRestoreBlobStrategy.getAssetKind(path));
  }

  @Test
  void storedPathsGiveTheirAssetKindAndCoordinates() throws Exception {
    assertEquals(AssetKind.CONAN_FILE, ConanRestoreBlobStrategy.getAssetKind("/conans/demo/zlib/1.3/stable/conanfile.py"));
    assertEquals(new ConanCoords("conans", "demo", "zlib", "1.3", "stable", null),
        coords("/conans/demo/zlib/1.3/stable/conanfile.py"));

    String packageFile = "/conans/demo/zlib/1.3/stable/packages/0a1b/conan_package.tgz";
    assertEquals(AssetKind.CONAN_PACKAGE, ConanRestoreBlobStrategy.getAssetKind(packageFile));
    assertEquals(new ConanCoords("conans", "demo", "zlib", "1.3", "stable", "0a1b"), coords(packageFile));

    // download kinds put the project first
    String snapshot = "/conans/zlib/1.3/demo/stable/packages/0a1b";
    assertEquals(AssetKind.CONAN_PACKAGE_SNAPSHOT, ConanRestoreBlobStrategy.getAssetKind(snapshot));
    assertEquals(new ConanCoords("conans", "demo", "zlib", "1.3", "stable", "0a1b"), coords(snapshot));

    String downloadUrls = "/conans/zlib/1.3/demo/stable/download_urls";
    assertEquals(AssetKind.DOWNLOAD_URL, ConanRestoreBlobStrategy.getAssetKind(downloadUrls));
    assertEquals(new ConanCoords("conans", "demo", "zlib", "1.3", "stable", null), coords(downloadUrls));
  }

  @Test
  void pathOutsideTheConanLayoutIsRefused() throws Exception {
    assertNull(coords("/v2/other/conanfile.py"));
  }
}
