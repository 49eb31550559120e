package com.telralix.nexus.repository.conan.internal.security.token;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Response;

/**
 * Exposed so that Conan routes can call these authentication handlers on the repository.
 */
@Facet.Exposed
public interface ConanTokenFacet
    extends Facet
{
  /**
   * Perform Conan login.
   */
  Response login(Context context);

  /**
   * Retrieve Conan user information.
   */
  Response user(Context context);

  /**
   * Perform Conan logout.
   */
  Response logout(Context context);
}
