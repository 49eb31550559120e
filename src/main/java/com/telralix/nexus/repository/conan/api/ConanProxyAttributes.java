package com.telralix.nexus.repository.conan.api;

import com.telralix.nexus.repository.conan.common.ConanVersion;

/**
 * The Conan section of a proxy repository request: the Conan API version the proxy serves.
 */
public class ConanProxyAttributes
{
  /**
   * Null until set. Its name, V1 or V2, is the value kept as conan.conanVersion.
   */
  private ConanVersion conanVersion;

  public ConanVersion getConanVersion() {
    return conanVersion;
  }

  public void setConanVersion(final ConanVersion conanVersion) {
    this.conanVersion = conanVersion;
  }
}
