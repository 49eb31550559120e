package com.telralix.nexus.repository.conan.internal.common;

import javax.annotation.Nullable;

import com.telralix.nexus.repository.conan.ConanFormat;

import org.sonatype.nexus.repository.config.Configuration;

public class ConanUtils
{
  /**
   * This key lives inside the conan attributes section, not at the top level of the configuration.
   */
  public static final String CONAN_VERSION = "conanVersion";

  private ConanUtils() {
  }

  /**
   * The Conan API version stored in the configuration as conan.conanVersion, or null when the
   * configuration has none.
   */
  @Nullable
  public static String getVersion(final Configuration configuration) {
    // The cast throws ClassCastException when the stored value is not a String.
    return (String) configuration.attributes(ConanFormat.NAME).get(CONAN_VERSION);
  }
}
