/*
 * Checks how pull replication rewrites requested paths for each proxy protocol, using the running
 * host's repositories and replication bean. For the V1 proxy, download_urls paths for the recipe
 * and for each package are expected ahead of the unchanged paths. For the V2 proxy, a path only
 * gains a /v2 prefix.
 */
package com.telralix.nexus.repository.conan.replication;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.manager.RepositoryManager;

import static com.telralix.nexus.repository.conan.ConanHost.launcher;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ConanPullReplicationSupportTest
{
  @Test
  void v1PathsGetTheirDownloadUrlsFirstAndV2PathsTheV2Prefix() throws Exception {
    // These names match the V1 and V2 proxies that Launcher.createDefaultRepositories sets up.
    RepositoryManager manager = launcher().getContext().getBean(RepositoryManager.class);
    ConanPullReplicationSupport replication = launcher().getContext().getBean(ConanPullReplicationSupport.class);

    // Worked example: demo/zlib/1.3/stable becomes zlib/1.3/demo/stable in the download_urls
    // paths. The two recipe files give a single recipe entry, and p1, taken from the conaninfo.txt
    // path, gives a single package entry.
    assertEquals(List.of(
            "/conans/zlib/1.3/demo/stable/download_urls",
            "/conans/zlib/1.3/demo/stable/packages/p1/download_urls",
            "/conans/demo/zlib/1.3/stable/conanfile.py",
            "/conans/demo/zlib/1.3/stable/conanmanifest.txt",
            "/conans/demo/zlib/1.3/stable/packages/p1/conaninfo.txt"),
        replication.translatePaths(manager.get("conan-proxy-v1"), List.of(
            "/conans/demo/zlib/1.3/stable/conanfile.py",
            "/conans/demo/zlib/1.3/stable/conanmanifest.txt",
            "/conans/demo/zlib/1.3/stable/packages/p1/conaninfo.txt")));

    // A V2 path keeps its segment order and gets no download_urls entry.
    assertEquals(List.of("/v2/conans/zlib/1.3/_/_/revisions/r1/files/conanfile.py"),
        replication.translatePaths(manager.get("conan-proxy"), List.of(
            "/conans/zlib/1.3/_/_/revisions/r1/files/conanfile.py")));
  }
}
