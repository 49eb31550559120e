/*
 * Drives the v2 revisions API of the hosted repository over HTTP, as the Conan 2 client does.
 * Files are put under recipe and package revision paths, then read back through both the v2 path
 * and the plain storage path, and then listed, searched and deleted. A last test creates an
 * ALLOW_ONCE repository to check which files may be replaced. Each test takes its own recipe name
 * because all tests share one host.
 */
package com.telralix.nexus.repository.conan.internal.datastore.hosted.revisions;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.bootstrap.Launcher;
import org.sonatype.nexus.repository.manager.RepositoryManager;

import static com.telralix.nexus.repository.conan.ConanHost.ADMIN;
import static com.telralix.nexus.repository.conan.ConanHost.get;
import static com.telralix.nexus.repository.conan.ConanHost.launcher;
import static com.telralix.nexus.repository.conan.ConanHost.put;
import static com.telralix.nexus.repository.conan.ConanHost.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The Conan v2 revisions API of a hosted repository, driven as the Conan 2 client drives it.
 */
class ConanHostedRevisionsControllerTest
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private static final byte[] CONANINFO = bytes("[settings]\n    arch=x86_64\n    os=Linux\n");

  private static byte[] bytes(final String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Recipe base path with _ as both user and channel, e.g. recipe("x") gives
   * /repository/conan-hosted/v2/conans/x/1.0/_/_.
   */
  private static String recipe(final String name) {
    return "/repository/conan-hosted/v2/conans/" + name + "/1.0/_/_";
  }

  /**
   * Requires 200 before parsing, so a missing resource fails on its status and not on a parse
   * error.
   */
  private static JsonNode json(final String path) throws Exception {
    var response = get(path);
    assertEquals(200, response.statusCode());
    return MAPPER.readTree(response.body());
  }

  private static void uploadRevision(final String name, final String revision) throws Exception {
    for (String file : List.of("conanfile.py", "conanmanifest.txt")) {
      // The content differs per revision and file, e.g. r1conanfile.py, so the two revisions never
      // hold the same bytes.
      assertEquals(200, put(recipe(name) + "/revisions/" + revision + "/files/" + file, bytes(revision + file)).statusCode());
    }
  }

  private static void uploadPackage(final String name, final String packageRevision) throws Exception {
    // Packages always sit under recipe revision r1 with package id pkg; only the package revision
    // varies between calls.
    String files = recipe(name) + "/revisions/r1/packages/pkg/revisions/" + packageRevision + "/files/";
    assertEquals(200, put(files + "conaninfo.txt", CONANINFO).statusCode());
    assertEquals(200, put(files + "conan_package.tgz", bytes("tgz")).statusCode());
  }

  @Test
  void uploadedRecipeFileIsDownloadedWithTheSameBytes() throws Exception {
    byte[] conanfile = bytes("from conan import ConanFile\n");
    assertEquals(200, put(recipe("recipefile") + "/revisions/r1/files/conanfile.py", conanfile).statusCode());

    assertArrayEquals(conanfile, get(recipe("recipefile") + "/revisions/r1/files/conanfile.py").body());
    // The same bytes are served at the storage path without the v2 prefix, so the v2 route writes
    // where plain downloads read.
    assertArrayEquals(conanfile, get("/repository/conan-hosted/conans/recipefile/1.0/_/_/revisions/r1/files/conanfile.py").body());
    // A file that was never put answers 404.
    assertEquals(404, get(recipe("recipefile") + "/revisions/r1/files/conan_sources.tgz").statusCode());
    // A put carrying X-Checksum-Deploy answers 404, even though the same file was just stored by a
    // plain put.
    assertEquals(404, send("PUT", recipe("recipefile") + "/revisions/r1/files/conanfile.py", conanfile,
        "Authorization", ADMIN, "X-Checksum-Deploy", "true").statusCode());
  }

  @Test
  void uploadedPackageFileIsDownloadedWithTheSameBytes() throws Exception {
    uploadPackage("packagefile", "p1");

    assertArrayEquals(CONANINFO, get(recipe("packagefile") + "/revisions/r1/packages/pkg/revisions/p1/files/conaninfo.txt").body());
    assertArrayEquals(CONANINFO,
        get("/repository/conan-hosted/conans/packagefile/1.0/_/_/revisions/r1/packages/pkg/revisions/p1/files/conaninfo.txt").body());
  }

  @Test
  void recipeRevisionsListBothAndLatestNamesTheNewer() throws Exception {
    uploadRevision("reciperevisions", "r1");
    uploadRevision("reciperevisions", "r2");

    JsonNode revisions = json(recipe("reciperevisions") + "/revisions").get("revisions");
    // Revisions are listed in upload order, r1 first, and latest names the one put last.
    assertEquals("r1", revisions.get(0).get("revision").asText());
    assertEquals("r2", revisions.get(1).get("revision").asText());
    assertEquals("r2", json(recipe("reciperevisions") + "/latest").get("revision").asText());
  }

  @Test
  void packageRevisionsListBothAndLatestNamesTheNewer() throws Exception {
    uploadPackage("packagerevisions", "p1");
    uploadPackage("packagerevisions", "p2");

    JsonNode revisions = json(recipe("packagerevisions") + "/revisions/r1/packages/pkg/revisions").get("revisions");
    // Both package revisions of pkg under r1 are listed, and latest follows the later upload, p2.
    assertEquals(2, revisions.size());
    assertEquals("p2", json(recipe("packagerevisions") + "/revisions/r1/packages/pkg/latest").get("revision").asText());
  }

  @Test
  void fileListsNameTheFilesOfTheirRevision() throws Exception {
    uploadRevision("filelists", "r1");
    uploadRevision("filelists", "r2");
    uploadPackage("filelists", "p1");

    // Each file maps to an empty object, and the list holds only the two files put for r2.
    assertEquals(Map.of("conanfile.py", Map.of(), "conanmanifest.txt", Map.of()),
        MAPPER.convertValue(json(recipe("filelists") + "/revisions/r2/files").get("files"), Map.class));
    // The package revision lists only its own two files and none of the recipe's.
    assertEquals(Map.of("conaninfo.txt", Map.of(), "conan_package.tgz", Map.of()),
        MAPPER.convertValue(json(recipe("filelists") + "/revisions/r1/packages/pkg/revisions/p1/files").get("files"), Map.class));
  }

  @Test
  void binariesOfARevisionAndOfTheLatestRevisionCarryTheirSettings() throws Exception {
    uploadPackage("revisionbinaries", "p1");

    // Both the search of revision r1 and the search without a revision answer pkg with its
    // settings from conaninfo.txt; r1 is the only recipe revision here.
    assertEquals("Linux", json(recipe("revisionbinaries") + "/revisions/r1/search").get("pkg").get("settings").get("os").asText());
    assertEquals("x86_64", json(recipe("revisionbinaries") + "/search").get("pkg").get("settings").get("arch").asText());
  }

  @Test
  void deletedRevisionsLeaveTheirListsAndTheirFilesAnswerNotFound() throws Exception {
    uploadRevision("deletedrevisions", "r1");
    uploadRevision("deletedrevisions", "r2");
    uploadPackage("deletedrevisions", "p1");
    uploadPackage("deletedrevisions", "p2");

    // Deleting needs the admin credentials. Afterwards the list drops from two revisions to one,
    // and r2's files answer 404.
    assertEquals(200, send("DELETE", recipe("deletedrevisions") + "/revisions/r2", null, "Authorization", ADMIN).statusCode());
    assertEquals(1, json(recipe("deletedrevisions") + "/revisions").get("revisions").size());
    assertEquals(404, get(recipe("deletedrevisions") + "/revisions/r2/files/conanfile.py").statusCode());

    String packages = recipe("deletedrevisions") + "/revisions/r1/packages/pkg/revisions";
    assertEquals(200, send("DELETE", packages + "/p1", null, "Authorization", ADMIN).statusCode());
    // With p1 deleted, p2 is the first entry left in the package revision list.
    assertEquals("p2", json(packages).get("revisions").get(0).get("revision").asText());
    assertEquals(404, get(packages + "/p1/files/conaninfo.txt").statusCode());
  }

  @Test
  void allowOnceLetsRecipeFilesBeReplacedButNotPackages() throws Exception {
    // Creates a second hosted repository whose storage write policy is ALLOW_ONCE, in the same
    // shared host.
    launcher().getContext().getBean(RepositoryManager.class).create(Launcher.configuration(
        "conan-allow-once", "conan-hosted", "storage", Map.of("writePolicy", "ALLOW_ONCE")));
    String files = "/repository/conan-allow-once/v2/conans/allowonce/1.0/_/_/revisions/r1";

    assertEquals(200, put(files + "/files/conanfile.py", bytes("one")).statusCode());
    // Under ALLOW_ONCE a recipe file of the same revision can still be replaced: the second put
    // answers 200 and its bytes are served.
    assertEquals(200, put(files + "/files/conanfile.py", bytes("two")).statusCode());
    assertArrayEquals(bytes("two"), get(files + "/files/conanfile.py").body());

    String binary = files + "/packages/pkg/revisions/p1/files/conan_package.tgz";
    assertEquals(200, put(binary, bytes("one")).statusCode());
    // A package binary cannot be replaced: the second put of the same path answers 400.
    assertEquals(400, put(binary, bytes("two")).statusCode());
  }
}
