/*
 * Adjusts a repository's configured write policy according to the Conan asset kind.
 */
package com.telralix.nexus.repository.conan;

import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.content.Asset;

public class ConanWritePolicySelector
{
  /**
   * Only ALLOW_ONCE is relaxed: CONAN_EXPORT, CONAN_SOURCES, CONAN_FILE and CONAN_MANIFEST assets
   * get ALLOW so they can be rewritten, and every other case returns the configured policy.
   * AssetKind.valueOf throws IllegalArgumentException for a kind string that names no constant.
   */
  public static WritePolicy select(final Asset asset, final WritePolicy configuredWritePolicy) {
    if (configuredWritePolicy == WritePolicy.ALLOW_ONCE) {
      AssetKind assetKind = AssetKind.valueOf(asset.kind());
      if (shouldAllowIfAllowOnce(assetKind)) {
        return WritePolicy.ALLOW;
      }
    }

    return configuredWritePolicy;
  }

  private static boolean shouldAllowIfAllowOnce(final AssetKind assetKind) {
    if (AssetKind.CONAN_EXPORT.equals(assetKind)
        || AssetKind.CONAN_SOURCES.equals(assetKind)
        || AssetKind.CONAN_FILE.equals(assetKind)
        || AssetKind.CONAN_MANIFEST.equals(assetKind)) {
      return true;
    } else {
      return false;
    }
  }
}
