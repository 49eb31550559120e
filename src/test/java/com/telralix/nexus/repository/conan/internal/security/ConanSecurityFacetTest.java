/*
 * Checks that an anonymous PUT to conan-hosted is refused with 401 and that nothing was stored,
 * which a plain anonymous GET then sees as 404.
 */
package com.telralix.nexus.repository.conan.internal.security;

import org.junit.jupiter.api.Test;

import static com.telralix.nexus.repository.conan.ConanHost.get;
import static com.telralix.nexus.repository.conan.ConanHost.send;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ConanSecurityFacetTest
{
  @Test
  void anonymousMayReadButNotWrite() throws Exception {
    String file = "/repository/conan-hosted/v2/conans/anonymouswrite/1.0/_/_/revisions/r1/files/conanfile.py";
    assertEquals(401, send("PUT", file, new byte[]{1}).statusCode());
    assertEquals(404, get(file).statusCode());
  }
}
