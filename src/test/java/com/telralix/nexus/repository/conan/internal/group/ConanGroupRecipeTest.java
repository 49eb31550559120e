/*
 * Checks how a Conan group merges two hosted members. Single files and per-revision answers come
 * from the first member in member order that has them, revision lists are unioned, and latest
 * picks the newest revision across all members. The members and the group are built once before
 * all tests, with uploads that overlap on revision ra, so each expectation below can be traced to
 * one member. Deploys and deletes sent to the group must leave both members unchanged, and
 * creating a group that holds a V1 proxy must fail.
 */
package com.telralix.nexus.repository.conan.internal.group;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.sonatype.nexus.bootstrap.Launcher;
import org.sonatype.nexus.repository.manager.RepositoryManager;

import static com.telralix.nexus.repository.conan.ConanHost.ADMIN;
import static com.telralix.nexus.repository.conan.ConanHost.get;
import static com.telralix.nexus.repository.conan.ConanHost.launcher;
import static com.telralix.nexus.repository.conan.ConanHost.put;
import static com.telralix.nexus.repository.conan.ConanHost.send;
import static com.telralix.nexus.repository.conan.ConanHost.text;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * conan-group-ab over the hosted repositories conan-a and conan-b, each holding its own recipe
 * and package revisions of one recipe, driven as the Conan 2 client drives it.
 */
class ConanGroupRecipeTest
{
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * Recipe g/1.0 with no user or channel, shown by the _ segments, as reached through the group.
   */
  private static final String GROUP = "/repository/conan-group-ab/v2/conans/g/1.0/_/_";

  private static byte[] bytes(final String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  private static RepositoryManager manager() throws Exception {
    return launcher().getContext().getBean(RepositoryManager.class);
  }

  /**
   * Stores a conanfile whose body is the member name plus the revision, so conan-a with ra gives
   * conan-ara and a download shows which member answered; for the same reason conaninfo names the
   * member as os.
   */
  private static void upload(final String repository, final String revision, final String packageRevision)
      throws Exception
  {
    String recipe = "/repository/" + repository + "/v2/conans/g/1.0/_/_/revisions/" + revision;
    put(recipe + "/files/conanfile.py", bytes(repository + revision));
    put(recipe + "/packages/pkg/revisions/" + packageRevision + "/files/conaninfo.txt",
        bytes("[settings]\n    os=" + repository + "\n"));
    // Keeps consecutive uploads apart in time, which the latest checks rely on to have one newest
    // revision.
    Thread.sleep(5);
  }

  @BeforeAll
  static void createMembersAndGroup() throws Exception {
    // Hosted members that accept writes, so the setup uploads can succeed.
    for (String name : List.of("conan-a", "conan-b")) {
      manager().create(Launcher.configuration(name, "conan-hosted", "storage", Map.of("writePolicy", "ALLOW")));
    }
    // After these uploads conan-a has ra with package pa, and conan-b has rb and ra, both with
    // package pb; the ra in conan-b is the last upload.
    upload("conan-a", "ra", "pa");
    upload("conan-b", "rb", "pb");
    upload("conan-b", "ra", "pb");
    // Member order puts conan-a first, which decides every first-member lookup below.
    manager().create(Launcher.configuration("conan-group-ab", "conan-group", "group",
        Map.of("memberNames", List.of("conan-a", "conan-b"))));
  }

  /**
   * Fails the test on any status other than 200 before parsing, and reports the path as the
   * message.
   */
  private static JsonNode json(final String path) throws Exception {
    var response = get(path);
    assertEquals(200, response.statusCode(), path);
    return MAPPER.readTree(response.body());
  }

  @Test
  void filesAndListsComeFromTheFirstMemberThatHasThem() throws Exception {
    // ra is in both members and conan-a is listed first, so its body wins; rb exists only in
    // conan-b.
    assertArrayEquals(bytes("conan-ara"), get(GROUP + "/revisions/ra/files/conanfile.py").body());
    assertArrayEquals(bytes("conan-brb"), get(GROUP + "/revisions/rb/files/conanfile.py").body());
    assertTrue(json(GROUP + "/revisions/ra/files").get("files").has("conanfile.py"));
    // The package search for ra reads conaninfo from conan-a, whose os value is its own name.
    assertEquals("conan-a", json(GROUP + "/revisions/ra/search").get("pkg").get("settings").get("os").asText());
  }

  @Test
  void revisionListsAreTheUnionOfTheMembers() throws Exception {
    // Revisions ra and rb, with ra counted once although both members hold it.
    assertEquals(2, json(GROUP + "/revisions").get("revisions").size());
    // Package revisions pa from conan-a and pb from conan-b, both under ra.
    assertEquals(2, json(GROUP + "/revisions/ra/packages/pkg/revisions").get("revisions").size());
  }

  @Test
  void latestIsTheNewestAcrossMembers() throws Exception {
    // ra is newest because its copy in conan-b was the last upload in setup; pb is the package
    // revision uploaded last under ra.
    assertEquals("ra", json(GROUP + "/latest").get("revision").asText());
    assertEquals("pb", json(GROUP + "/revisions/ra/packages/pkg/latest").get("revision").asText());
  }

  @Test
  void binariesOfTheLatestRevisionComeThroughTheLatestBinariesHandler() throws Exception {
    // The latest revision is ra, and its binaries are reported from conan-a, the first member that
    // holds it.
    assertEquals("conan-a", json(GROUP + "/search").get("pkg").get("settings").get("os").asText());
  }

  @Test
  void recipeSearchCoversTheMembers() throws Exception {
    assertTrue(text(get("/repository/conan-group-ab/v2/conans/search?q=g")).contains("g/1.0@_/_"));
  }

  @Test
  void deployAndDeleteThroughTheGroupFallThroughAndChangeNoMember() throws Exception {
    // Any non-2xx answer passes here; the loop then confirms that neither member gained rc or lost
    // ra.
    assertFalse(successful(put(GROUP + "/revisions/rc/files/conanfile.py", bytes("x")).statusCode()));
    assertFalse(successful(send("DELETE", GROUP + "/revisions/ra", null, "Authorization", ADMIN).statusCode()));
    for (String member : List.of("conan-a", "conan-b")) {
      String recipe = "/repository/" + member + "/v2/conans/g/1.0/_/_";
      assertEquals(404, get(recipe + "/revisions/rc/files/conanfile.py").statusCode());
      assertTrue(text(get(recipe + "/revisions")).contains("\"ra\""), member);
    }
  }

  /**
   * Treats every 2xx status as success.
   */
  private static boolean successful(final int status) {
    return status >= 200 && status < 300;
  }

  @Test
  void groupWithAV1ProxyMemberIsRefused() throws Exception {
    // Creation must throw, and the message must name the offending V1 proxy member.
    Exception refused = assertThrows(Exception.class, () -> manager().create(Launcher.configuration(
        "conan-group-v1", "conan-group", "group", Map.of("memberNames", List.of("conan-hosted", "conan-proxy-v1")))));
    assertTrue(refused.getMessage().contains("Proxies of conan V1 repositories are not supported in groups: conan-proxy-v1"),
        refused.getMessage());
  }
}
