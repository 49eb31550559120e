/*
 * Holds constant lookups of Conan asset kinds.
 */
package com.telralix.repository.conan;

import com.google.common.collect.ImmutableList;
import com.telralix.nexus.repository.conan.AssetKind;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static com.telralix.nexus.repository.conan.AssetKind.CONAN_EXPORT;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_FILE;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_INFO;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_MANIFEST;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_PACKAGE;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_PACKAGE_SNAPSHOT;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_SOURCES;
import static com.telralix.nexus.repository.conan.AssetKind.DIGEST;
import static com.telralix.nexus.repository.conan.AssetKind.DOWNLOAD_URL;
import static java.util.function.Function.identity;
import static java.util.stream.Collectors.toMap;

public class ConanAssetHelper
{
  /**
   * The private constructor keeps this holder of static constants from being instantiated.
   */
  private ConanAssetHelper() {
  }

  /**
   * A fixed, immutable list of three kinds.
   */
  public static final List<AssetKind> DOWNLOAD_ASSET_KINDS =
      ImmutableList.of(DOWNLOAD_URL, DIGEST, CONAN_PACKAGE_SNAPSHOT);

  /**
   * Maps each of the six kinds' getFilename() to the kind itself, so a file name resolves to its
   * kind with get, and any other name yields null. toMap throws IllegalStateException on a
   * duplicate key, so two of these kinds sharing a filename would fail class initialization; the
   * wrapper makes the map read-only.
   */
  public static final Map<String, AssetKind> ASSET_KIND_FILENAMES =
      Collections.unmodifiableMap(Stream.of(CONAN_EXPORT, CONAN_FILE, CONAN_INFO, CONAN_MANIFEST,
                                            CONAN_PACKAGE, CONAN_SOURCES)
                                      .collect(toMap(AssetKind::getFilename, identity())));
}
