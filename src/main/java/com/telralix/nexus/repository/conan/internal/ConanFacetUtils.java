package com.telralix.nexus.repository.conan.internal;

import java.util.regex.Pattern;

public class ConanFacetUtils
{
  /**
   * Paths of binary packages: v1 ".../packages/{id}/..." and v2 ".../packages/{id}/revisions/...".
   */
  private static final Pattern PACKAGE_PATH = Pattern.compile(".*/packages/[^/]+(/.*)?");

  private ConanFacetUtils() {
  }

  /**
   * The pattern must match the whole path and needs at least one character after "packages/", so
   * "/conans/x/packages/" does not match.
   */
  public static boolean isPackagePath(final String path) {
    return PACKAGE_PATH.matcher(path).matches();
  }
}
