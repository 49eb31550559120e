package com.telralix.repository.conan.internal.security.token;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.security.token.BearerToken;

/**
 * {@link BearerToken} for Conan.
 *
 */
@Named(ConanToken.NAME)
@Singleton
public class ConanToken
    extends BearerToken
{
  /**
   * The token and its realm are both registered under this name, so renaming it affects both.
   */
  public static final String NAME = "ConanToken";

  public ConanToken() {
    super(NAME);
  }
}
