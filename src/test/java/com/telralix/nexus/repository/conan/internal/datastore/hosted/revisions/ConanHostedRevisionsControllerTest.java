package com.telralix.nexus.repository.conan.internal.datastore.hosted.revisions;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import static com.telralix.nexus.repository.conan.ConanHost.get;
import static com.telralix.nexus.repository.conan.ConanHost.put;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ConanHostedRevisionsControllerTest
{
  private static final String RECIPE = "/repository/conan-hosted/v2/conans/zlib/1.3/_/_/revisions/r1";

  @Test
  void uploadedRecipeFileIsDownloadedWithTheSameBytes() throws Exception {
    byte[] conanfile = "from conan import ConanFile\n".getBytes(StandardCharsets.UTF_8);
    assertEquals(200, put(RECIPE + "/files/conanfile.py", conanfile).statusCode());

    var response = get(RECIPE + "/files/conanfile.py");
    assertEquals(200, response.statusCode());
    assertArrayEquals(conanfile, response.body());
  }
}
