/*
 * Walks the Conan V1 login: authenticate with admin credentials returns a token as plain text, and
 * check_credentials called with that token as a Bearer header answers with the user name;
 * authenticate without credentials is refused.
 */
package com.telralix.nexus.repository.conan.internal.security.token;

import org.junit.jupiter.api.Test;

import static com.telralix.nexus.repository.conan.ConanHost.ADMIN;
import static com.telralix.nexus.repository.conan.ConanHost.get;
import static com.telralix.nexus.repository.conan.ConanHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ConanTokenFacetImplTest
{
  private static final String USERS = "/repository/conan-hosted/v1/users/";

  @Test
  void authenticateGivesATokenThatCheckCredentialsNamesTheUserOf() throws Exception {
    var login = get(USERS + "authenticate", "Authorization", ADMIN);
    assertEquals(200, login.statusCode());

    // The whole response body is the token, which is sent back unchanged after Bearer.
    var user = get(USERS + "check_credentials", "Authorization", "Bearer " + text(login));
    assertEquals(200, user.statusCode());
    assertEquals("admin", text(user));
  }

  @Test
  void anonymousLoginIsRefused() throws Exception {
    assertEquals(401, get(USERS + "authenticate").statusCode());
  }
}
