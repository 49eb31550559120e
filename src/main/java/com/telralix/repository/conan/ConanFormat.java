/*
 * Registers the Conan repository format as a singleton under the name 'conan' and defines the
 * string keys shared for Conan coordinates and package settings.
 */
package com.telralix.repository.conan;

import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.Format;

/**
 * Conan format descriptor.
 */
@Named(ConanFormat.NAME)
@Singleton
public class ConanFormat
    extends Format
{
  public static final String NAME = "conan";

  public static final String BASE_VERSION = "baseVersion";

  public static final String CHANNEL = "channel";

  public static final String USERNAME = "username";

  /**
   * The recipe revision key is the bare string 'revision', unlike the package revision key.
   */
  public static final String RECIPE_REVISION = "revision";

  public static final String PACKAGE_ID = "packageId";

  public static final String PACKAGE_REVISION = "packageRevision";

  public static final String ARCH = "arch";

  public static final String OS = "os";

  public static final String COMPILER = "compiler";

  /**
   * Dotted keys name sub-settings of the compiler.
   */
  public static final String COMPILER_VERSION = "compiler.version";

  public static final String COMPILER_RUNTIME = "compiler.runtime";

  public ConanFormat() {
    super(NAME);
  }
}
