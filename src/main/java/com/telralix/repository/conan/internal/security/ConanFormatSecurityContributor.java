package com.telralix.repository.conan.internal.security;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.security.RepositoryFormatSecurityContributor;

/**
 * Contributes security actions for the Conan format.
 *
 */
@Named
@Singleton
public class ConanFormatSecurityContributor
    extends RepositoryFormatSecurityContributor
{
  /**
   * The format named "conan" is injected so that the security actions inherited from the base
   * class are registered under that format.
   */
  @Inject
  public ConanFormatSecurityContributor(@Named("conan") final Format format) {
    super(format);
  }
}
