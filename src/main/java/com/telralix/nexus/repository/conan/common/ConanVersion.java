package com.telralix.nexus.repository.conan.common;

/**
 * Versions of the Conan client API a repository serves. The name is stored in the repository
 * configuration as conan.conanVersion and compared with "V" followed by the client's major version.
 */
public enum ConanVersion
{
  V1,
  /**
   * Only V2 repositories also answer the v2 ping and announce the revisions capability.
   */
  V2
}
