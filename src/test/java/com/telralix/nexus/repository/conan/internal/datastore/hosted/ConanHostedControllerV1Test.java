/*
 * Drives the v1 API of the hosted repository over HTTP, as the client does. A recipe and its
 * package are uploaded through upload URLs, then read back through download URLs, digest, package
 * snapshot, search and binary listing. Each test uses its own recipe name because all tests share
 * one host and its conan-hosted repository, so content from one test stays visible to the next.
 */
package com.telralix.nexus.repository.conan.internal.datastore.hosted;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.hash.Hashing;

import org.junit.jupiter.api.Test;

import static com.telralix.nexus.repository.conan.ConanHost.ADMIN;
import static com.telralix.nexus.repository.conan.ConanHost.get;
import static com.telralix.nexus.repository.conan.ConanHost.put;
import static com.telralix.nexus.repository.conan.ConanHost.send;
import static com.telralix.nexus.repository.conan.ConanHost.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The Conan v1 API of a hosted repository, driven as the Conan 1.x client drives it.
 */
class ConanHostedControllerV1Test
{
  private static final String HOSTED = "/repository/conan-hosted";

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private static final byte[] CONANFILE = bytes("from conans import ConanFile\n");

  private static final byte[] CONANINFO = bytes("[settings]\n    arch=x86_64\n    os=Linux\n[options]\n    shared=False\n");

  private static byte[] bytes(final String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Reads a flat JSON object of string values, the shape of the upload URL, download URL, digest
   * and snapshot answers.
   */
  private static Map<String, String> json(final byte[] body) throws Exception {
    return MAPPER.readValue(body, new TypeReference<Map<String, String>>() { });
  }

  /**
   * Asks for upload URLs, then puts each file to its URL, as the client does.
   */
  private static Map<String, String> upload(final String reference, final Map<String, byte[]> files)
      throws Exception
  {
    // The upload_urls body maps each file name to its size in bytes, e.g. conanfile.py to 29 for
    // CONANFILE.
    Map<String, Integer> sizes = new HashMap<>();
    files.forEach((name, content) -> sizes.put(name, content.length));
    var response = send("POST", HOSTED + "/v1/conans/" + reference + "/upload_urls", MAPPER.writeValueAsBytes(sizes), "Authorization", ADMIN);
    assertEquals(200, response.statusCode());
    Map<String, String> urls = json(response.body());
    for (Map.Entry<String, String> url : urls.entrySet()) {
      // The answer holds absolute URLs built from the repository URL. Cutting at /repository/
      // leaves a path the host client can send to whatever port the host took.
      String path = url.getValue().substring(url.getValue().indexOf("/repository/"));
      assertEquals(200, put(path, files.get(url.getKey())).statusCode());
    }
    return urls;
  }

  private static void uploadRecipeAndPackage(final String name) throws Exception {
    // The reference follows the v1 route order name/version/user/channel, here user demo and
    // channel stable. Package files go under packages/p1.
    upload(name + "/1.0/demo/stable", Map.of("conanfile.py", CONANFILE, "conanmanifest.txt", bytes("1 manifest\n")));
    upload(name + "/1.0/demo/stable/packages/p1",
        Map.of("conaninfo.txt", CONANINFO, "conan_package.tgz", bytes("tgz"), "conanmanifest.txt", bytes("2\n")));
  }

  @Test
  void uploadUrlsNameTheFileUrlsTheFilesAreStoredAt() throws Exception {
    Map<String, String> urls = upload("uploadurls/1.0/demo/stable", Map.of("conanfile.py", CONANFILE));

    String url = urls.get("conanfile.py");
    // The URL puts the user before the name, conans/demo/uploadurls/1.0/stable, which is the
    // storage layout and not the order of the v1 reference.
    assertEquals("/repository/conan-hosted/conans/demo/uploadurls/1.0/stable/conanfile.py",
        url.substring(url.indexOf("/repository/")));
    assertArrayEquals(CONANFILE, get(HOSTED + "/conans/demo/uploadurls/1.0/stable/conanfile.py").body());
  }

  @Test
  void emptyUploadIsSkippedAndUnknownFileHasNoRoute() throws Exception {
    // An empty body still answers 200 but stores nothing, so download_urls then finds no file of
    // the recipe and answers 404.
    assertEquals(200, put(HOSTED + "/conans/demo/empty/1.0/stable/conanfile.py", new byte[0]).statusCode());
    assertEquals(404, get(HOSTED + "/v1/conans/empty/1.0/demo/stable/download_urls").statusCode());

    // A file name that maps to no AssetKind matches no route, so the put answers 404 instead of
    // storing the bytes.
    assertEquals(404, put(HOSTED + "/conans/demo/empty/1.0/stable/unknown.txt", CONANFILE).statusCode());
  }

  @Test
  void downloadUrlsListTheExistingFilesOfRecipeAndPackage() throws Exception {
    uploadRecipeAndPackage("downloadurls");

    Map<String, String> recipe = json(get(HOSTED + "/v1/conans/downloadurls/1.0/demo/stable/download_urls").body());
    assertEquals(Set.of("conanfile.py", "conanmanifest.txt"), recipe.keySet());
    String url = recipe.get("conanfile.py");
    // A download URL, cut to its path, serves the exact bytes that were uploaded.
    assertArrayEquals(CONANFILE, get(url.substring(url.indexOf("/repository/"))).body());

    Map<String, String> binary = json(get(HOSTED + "/v1/conans/downloadurls/1.0/demo/stable/packages/p1/download_urls").body());
    assertEquals(Set.of("conaninfo.txt", "conan_package.tgz", "conanmanifest.txt"), binary.keySet());
  }

  @Test
  void digestNamesTheManifestUrl() throws Exception {
    // Nothing of this recipe is uploaded, yet the digest answer still names the manifest URL,
    // built from the coordinates alone.
    String url = json(get(HOSTED + "/v1/conans/digesturl/1.0/demo/stable/packages/p1/digest").body()).get("conanmanifest.txt");
    assertEquals("/repository/conan-hosted/conans/demo/digesturl/1.0/stable/packages/p1/conanmanifest.txt",
        url.substring(url.indexOf("/repository/")));
  }

  /**
   * The suppression covers Guava's md5, which Guava marks deprecated.
   */
  @SuppressWarnings("deprecation")
  @Test
  void packageSnapshotGivesTheMd5OfEachFile() throws Exception {
    uploadRecipeAndPackage("snapshotmd5");

    Map<String, String> snapshot = json(get(HOSTED + "/v1/conans/snapshotmd5/1.0/demo/stable/packages/p1").body());
    // The snapshot maps each package file to its md5 in hex. Its three entries are the package's
    // own files, and no recipe file is included.
    assertEquals(Hashing.md5().hashBytes(CONANINFO).toString(), snapshot.get("conaninfo.txt"));
    assertEquals(3, snapshot.size());
  }

  @Test
  void searchFindsUploadedRecipesByQuery() throws Exception {
    uploadRecipeAndPackage("searchzlib");
    uploadRecipeAndPackage("searchboost");

    // A q pattern ending in * matches by name prefix, so searchboost is left out. Results are
    // references in name/version@user/channel form.
    assertEquals("{\"results\":[\"searchzlib/1.0@demo/stable\"]}", text(get(HOSTED + "/v1/conans/search?q=searchzlib*")));
    assertEquals("{\"results\":[]}", text(get(HOSTED + "/v1/conans/search?q=searchnone/1.0@demo/stable")));
    // A query with two @ signs is not a valid reference and answers 400.
    assertEquals(400, get(HOSTED + "/v1/conans/search?q=a@b@c").statusCode());
  }

  @Test
  void listBinariesGivesEachPackageWithItsSettings() throws Exception {
    uploadRecipeAndPackage("listbinaries");

    // Each package id maps to the settings and options read from its conaninfo.txt.
    assertEquals("{\"p1\":{\"settings\":{\"arch\":\"x86_64\",\"os\":\"Linux\"},\"options\":{\"shared\":\"False\"}}}",
        text(get(HOSTED + "/v1/conans/listbinaries/1.0/demo/stable/search")));
  }
}
