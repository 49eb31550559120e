/*
 * Defines the bearer token type for Conan, identified by one name shared with its realm.
 */
package com.telralix.nexus.repository.conan.internal.security.token;

import jakarta.inject.Singleton;

import org.sonatype.nexus.security.token.BearerToken;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * {@link BearerToken} for Conan.
 *
 */
@Component
@Qualifier(ConanToken.NAME)
@Singleton
public class ConanToken
    extends BearerToken
{
  /**
   * Serves both as the bean qualifier and as the token name passed to the superclass.
   */
  public static final String NAME = "ConanToken";

  public ConanToken() {
    super(NAME);
  }
}
