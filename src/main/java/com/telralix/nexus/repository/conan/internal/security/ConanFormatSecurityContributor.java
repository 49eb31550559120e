/*
 * Registers Conan with repository security by handing the Conan format bean to the generic format
 * security contributor, which builds that format's security actions from it.
 */
package com.telralix.nexus.repository.conan.internal.security;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.security.RepositoryFormatSecurityContributor;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Contributes security actions for the Conan format.
 *
 */
@Component
@Singleton
public class ConanFormatSecurityContributor
    extends RepositoryFormatSecurityContributor
{
  @Inject
  public ConanFormatSecurityContributor(@Qualifier("conan") final Format format) {
    super(format);
  }
}
