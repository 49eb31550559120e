/*
 * Static lookup tables of Conan asset kinds for code that classifies asset paths; the constructor
 * is private, so the class is never instantiated.
 */
package com.telralix.nexus.repository.conan;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ConanAssetHelper {
  private ConanAssetHelper() {}

  /**
   * ConanRestoreBlobStrategy uses this list to choose the project-version-group path order.
   */
  public static final List<AssetKind> DOWNLOAD_ASSET_KINDS =
      ImmutableList.of(AssetKind.DOWNLOAD_URL, AssetKind.DIGEST, AssetKind.CONAN_PACKAGE_SNAPSHOT);
  /**
   * Keyed by each kind's file name. Collectors.toMap throws IllegalStateException during class
   * initialisation if two of these kinds share a file name.
   */
  public static final Map<String, AssetKind> ASSET_KIND_FILENAMES = Collections.unmodifiableMap(
      Stream.of(
              AssetKind.CONAN_EXPORT,
              AssetKind.CONAN_FILE,
              AssetKind.CONAN_INFO,
              AssetKind.CONAN_MANIFEST,
              AssetKind.CONAN_PACKAGE,
              AssetKind.CONAN_SOURCES)
          .collect(Collectors.toMap(AssetKind::getFilename,
              Function.identity()))
  );

}
