/*
 * Registers the Conan repository format under the name conan. It also gathers the string keys used
 * for Conan attributes such as channel, revisions, package id and build settings.
 */
package com.telralix.nexus.repository.conan;

import jakarta.inject.Singleton;

import org.sonatype.nexus.repository.Format;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Singleton
@Component
@Qualifier(value = ConanFormat.NAME)
public class ConanFormat
    extends Format
{
  /**
   * Also used as the Spring qualifier here and in ConanRestoreBlobStrategy, and as the attribute
   * map key read by ConanV2LicenseFeatureControlService.
   */
  public static final String NAME = "conan";

  public static final String BASE_VERSION = "baseVersion";

  public static final String CHANNEL = "channel";

  public static final String USERNAME = "username";

  // RevisionMode
  public static final String RECIPE_REVISION = "revision";

  public static final String PACKAGE_ID = "packageId";

  public static final String PACKAGE_REVISION = "packageRevision";

  //Package settings
  public static final String ARCH = "arch";

  public static final String OS = "os";

  //Compiler settings
  public static final String COMPILER = "compiler";

  /**
   * These dotted keys name sub-settings of the compiler setting.
   */
  public static final String COMPILER_VERSION = "compiler.version";

  public static final String COMPILER_RUNTIME = "compiler.runtime";

  public ConanFormat() {
    super(NAME);
  }
}
