/*
 * Relaxes ALLOW_ONCE to ALLOW for CONAN_EXPORT, CONAN_SOURCES, CONAN_FILE and CONAN_MANIFEST
 * assets, so these may be written again. All other asset kinds, and any other configured policy,
 * keep the configured policy.
 */
package com.telralix.repository.conan;

import com.telralix.nexus.repository.conan.AssetKind;
import org.sonatype.nexus.repository.config.WritePolicy;
import org.sonatype.nexus.repository.content.Asset;

import static com.telralix.nexus.repository.conan.AssetKind.CONAN_EXPORT;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_FILE;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_MANIFEST;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_SOURCES;
import static org.sonatype.nexus.repository.config.WritePolicy.ALLOW;
import static org.sonatype.nexus.repository.config.WritePolicy.ALLOW_ONCE;

public class ConanWritePolicySelector
{
  public static WritePolicy select(final Asset asset, final WritePolicy configuredWritePolicy) {
    if (configuredWritePolicy == ALLOW_ONCE) {
      // Enum.valueOf throws IllegalArgumentException if the stored kind string is not an AssetKind
      // name; this line is only reached under ALLOW_ONCE.
      AssetKind assetKind = AssetKind.valueOf(asset.kind());
      if (shouldAllowIfAllowOnce(assetKind)) {
        return ALLOW;
      }
    }
    // For example, ALLOW_ONCE with a CONAN_INFO asset stays ALLOW_ONCE.
    return configuredWritePolicy;
  }

  private static boolean shouldAllowIfAllowOnce(final AssetKind assetKind) {
    return CONAN_EXPORT.equals(assetKind)
        || CONAN_SOURCES.equals(assetKind)
        || CONAN_FILE.equals(assetKind)
        || CONAN_MANIFEST.equals(assetKind);
  }
}
