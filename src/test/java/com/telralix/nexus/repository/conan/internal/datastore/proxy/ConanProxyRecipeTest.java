/*
 * Runs the Conan proxy repositories end to end over HTTP. Content is first uploaded to
 * conan-hosted, which both proxies use as their remote, and each proxy route is then fetched with
 * the User-Agent of the matching Conan client. The V2 checks compare every proxied body byte for
 * byte with the remote's own answer, then look in the proxy's content store to see what was kept.
 * The V1 check follows the client's order of calls, manifest before files, because whether a
 * fetched file is stored depends on the digests that manifest lists. A final test sends each proxy
 * a request of the other protocol version.
 */
package com.telralix.nexus.repository.conan.internal.datastore.proxy;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.google.common.hash.Hashing;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.bootstrap.Launcher;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.manager.RepositoryManager;

import static com.telralix.nexus.repository.conan.ConanHost.get;
import static com.telralix.nexus.repository.conan.ConanHost.launcher;
import static com.telralix.nexus.repository.conan.ConanHost.put;
import static com.telralix.nexus.repository.conan.ConanHost.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The V2 proxy conan-proxy and the V1 proxy conan-proxy-v1, both of conan-hosted, driven as the
 * Conan clients drive them.
 */
class ConanProxyRecipeTest
{
  /**
   * User-Agent of a Conan 1 client; the refusal test shows the proxies read the client version
   * from this header, so V1 routes are called with it.
   */
  private static final String CONAN_1 = "Conan/1.60.0 (Python 3.11)";

  /**
   * User-Agent of a Conan 2 client, sent with every V2 proxy request.
   */
  private static final String CONAN_2 = "Conan/2.0.14 (Python 3.11)";

  /**
   * Package info uploaded to the hosted side; the V1 test also uses it as the expected body and
   * digest of the proxied conaninfo.txt.
   */
  private static final byte[] CONANINFO = bytes("[settings]\n    os=Linux\n");

  private static byte[] bytes(final String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Guava marks md5 as deprecated; it is used here only to build the digests that Conan V1
   * manifests list for each file.
   */
  @SuppressWarnings("deprecation")
  private static String md5(final byte[] content) {
    return Hashing.md5().hashBytes(content).toString();
  }

  /**
   * True when the named repository's content store holds an asset at the path, so it tells whether
   * a proxy kept what it fetched rather than only passing it through.
   */
  private static boolean stored(final String repository, final String path) throws Exception {
    return launcher().getContext().getBean(RepositoryManager.class).get(repository).facet(ContentFacet.class)
        .assets().path(path).find().isPresent();
  }

  @Test
  void v2ProxyAnswersEveryRouteFromTheRemoteAndStoresWhatItFetched() throws Exception {
    // Recipe revision r1 and package pkg revision p1 exist only in conan-hosted, so every proxy
    // answer below has to be fetched from there.
    String hosted = "/repository/conan-hosted/v2/conans/v2proxied/1.0/_/_/revisions/r1";
    put(hosted + "/files/conanfile.py", bytes("recipe"));
    put(hosted + "/packages/pkg/revisions/p1/files/conaninfo.txt", CONANINFO);

    String proxy = "/repository/conan-proxy/v2/conans/v2proxied/1.0/_/_";
    // Covers file downloads, revision and latest lists at recipe and package level, file lists and
    // both searches; each route is appended to the same recipe reference on both repositories.
    for (String route : List.of("/revisions/r1/files/conanfile.py", "/revisions/r1/packages/pkg/revisions/p1/files/conaninfo.txt",
        "/revisions", "/latest", "/revisions/r1/files", "/revisions/r1/packages/pkg/revisions",
        "/revisions/r1/packages/pkg/latest", "/revisions/r1/packages/pkg/revisions/p1/files", "/revisions/r1/search",
        "/search")) {
      var remote = get("/repository/conan-hosted/v2/conans/v2proxied/1.0/_/_" + route);
      // Only the proxy call carries the Conan 2 User-Agent; the remote body is fetched plainly and
      // serves as the expected answer.
      var answer = get(proxy + route, "User-Agent", CONAN_2);
      assertEquals(200, answer.statusCode(), route);
      assertArrayEquals(remote.body(), answer.body(), route);
    }
    assertTrue(stored("conan-proxy", "/conans/v2proxied/1.0/_/_/revisions/r1/files/conanfile.py"));
    assertTrue(stored("conan-proxy", "/conans/v2proxied/1.0/_/_/latest"));
    // No sources archive was uploaded, so the remote's miss must reach the client as 404.
    assertEquals(404, get(proxy + "/revisions/r1/files/conan_sources.tgz", "User-Agent", CONAN_2).statusCode());
  }

  @Test
  void v2ProxyPassesRecipeSearchToTheRemote() throws Exception {
    put("/repository/conan-hosted/v2/conans/proxysearch/1.0/_/_/revisions/r1/files/conanfile.py", bytes("recipe"));
    // conan-group answers v2 recipe search through its own search route
    Configuration proxy = Launcher.configuration("conan-proxy-of-group", "conan-proxy", "proxy",
        Map.of("remoteUrl", launcher().baseUrl() + "/repository/conan-group"));
    // Marked V2 so the new proxy serves the /v2 search route that is called below with the Conan 2
    // User-Agent.
    proxy.attributes("conan").set("conanVersion", "V2");
    launcher().getContext().getBean(RepositoryManager.class).create(proxy);

    // The proxy's search text must equal what the group returns for the same query, and must name
    // the recipe uploaded to its hosted member.
    String answer = text(get("/repository/conan-proxy-of-group/v2/conans/search?q=proxysearch", "User-Agent", CONAN_2));
    assertEquals(text(get("/repository/conan-group/v2/conans/search?q=proxysearch")), answer);
    assertTrue(answer.contains("proxysearch/1.0@_/_"), answer);
  }

  @Test
  void v1ProxyAnswersFromTheRemoteWithItsOwnUrlsAndStoresVerifiedMetadataOnly() throws Exception {
    String hosted = "/repository/conan-hosted/conans/demo/v1proxied/1.0/stable";
    byte[] conanfile = bytes("recipe");
    put(hosted + "/conanfile.py", conanfile);
    // Recipe manifest: a version line, then the file name and its MD5; the MD5 matches
    // conanfile.py, so that download can be verified.
    put(hosted + "/conanmanifest.txt", bytes("1\nconanfile.py: " + md5(conanfile) + "\n"));
    put(hosted + "/packages/pkg/conaninfo.txt", CONANINFO);
    // Package manifest lists the MD5 of the text other, not of CONANINFO, so conaninfo.txt fails
    // verification against it.
    put(hosted + "/packages/pkg/conanmanifest.txt", bytes("1\nconaninfo.txt: " + md5(bytes("other")) + "\n"));

    String api = "/repository/conan-proxy-v1/v1/conans/v1proxied/1.0/demo/stable";
    // Ping must answer 200 for a Conan 1 client before the recipe API is used.
    assertEquals(200, get("/repository/conan-proxy-v1/v1/ping", "User-Agent", CONAN_1).statusCode());
    // The URLs handed out point at the V1 proxy itself, so the client's later downloads go through
    // the proxy rather than straight to the remote.
    String urls = text(get(api + "/download_urls", "User-Agent", CONAN_1));
    assertTrue(urls.contains("/repository/conan-proxy-v1/conans/demo/v1proxied/1.0/stable/conanfile.py"), urls);
    assertTrue(text(get(api + "/digest", "User-Agent", CONAN_1)).contains("/repository/conan-proxy-v1/"));

    // The manifest is requested first so the proxy has digests when conanfile.py arrives; the
    // matching MD5 lets the recipe be stored.
    String proxy = "/repository/conan-proxy-v1/conans/demo/v1proxied/1.0/stable";
    get(proxy + "/conanmanifest.txt", "User-Agent", CONAN_1);
    assertArrayEquals(conanfile, get(proxy + "/conanfile.py", "User-Agent", CONAN_1).body());
    assertTrue(stored("conan-proxy-v1", "/conans/demo/v1proxied/1.0/stable/conanfile.py"));

    get(api + "/packages/pkg/download_urls", "User-Agent", CONAN_1);
    get(proxy + "/packages/pkg/conanmanifest.txt", "User-Agent", CONAN_1);
    // The mismatching package file is still served unchanged, but the check after it shows that it
    // was not stored.
    assertArrayEquals(CONANINFO, get(proxy + "/packages/pkg/conaninfo.txt", "User-Agent", CONAN_1).body());
    assertFalse(stored("conan-proxy-v1", "/conans/demo/v1proxied/1.0/stable/packages/pkg/conaninfo.txt"));

    // In a one-entry JSON object such as {"k": "v"}, splitting on double quotes puts v at index 3,
    // so the first value returned must equal the MD5 of the uploaded conaninfo.txt.
    assertEquals(md5(CONANINFO), text(get(api + "/packages/pkg", "User-Agent", CONAN_1)).split("\"")[3]);
    // Package search must name package id pkg in quotes.
    assertTrue(text(get(api + "/search", "User-Agent", CONAN_1)).contains("\"pkg\""));
  }

  @Test
  void clientOfTheOtherConanVersionIsRefused() throws Exception {
    // A V2 proxy refuses a Conan 1 User-Agent with 400.
    assertEquals(400, get("/repository/conan-proxy/v2/conans/x/1.0/_/_/latest", "User-Agent", CONAN_1).statusCode());
    // A V1 route on the V2 proxy is refused even when no User-Agent is sent.
    assertEquals(400, get("/repository/conan-proxy/v1/conans/search?q=x").statusCode());
    // The V1 proxy, in turn, refuses a Conan 2 client.
    assertEquals(400, get("/repository/conan-proxy-v1/v1/conans/x/1.0/u/c/download_urls", "User-Agent", CONAN_2)
        .statusCode());
  }
}
