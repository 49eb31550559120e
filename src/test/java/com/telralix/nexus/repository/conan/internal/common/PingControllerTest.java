/*
 * Checks that the hosted repository answers a GET on the v1 and v2 ping paths with 200 and sends
 * revisions in the X-Conan-Server-Capabilities header.
 */
package com.telralix.nexus.repository.conan.internal.common;

import org.junit.jupiter.api.Test;

import static com.telralix.nexus.repository.conan.ConanHost.get;
import static org.junit.jupiter.api.Assertions.assertEquals;

class PingControllerTest
{
  @Test
  void hostedRepositoryAnswersThePingOfBothApisWithTheRevisionsCapability() throws Exception {
    for (String api : new String[]{"v1", "v2"}) {
      var response = get("/repository/conan-hosted/" + api + "/ping");
      assertEquals(200, response.statusCode());
      // orElse(null) makes a missing header fail the comparison instead of throwing.
      assertEquals("revisions", response.headers().firstValue("X-Conan-Server-Capabilities").orElse(null));
    }
  }
}
