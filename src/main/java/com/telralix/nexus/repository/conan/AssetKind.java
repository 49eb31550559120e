package com.telralix.nexus.repository.conan;

import javax.annotation.Nullable;

import org.sonatype.nexus.repository.cache.CacheControllerHolder.CacheType;

import static org.sonatype.nexus.repository.cache.CacheControllerHolder.CacheType.CONTENT;
import static org.sonatype.nexus.repository.cache.CacheControllerHolder.CacheType.METADATA;

/**
 * Kinds of Conan assets. The name is stored as the asset kind; the file name is the last segment
 * of the asset's path, where the kind has one.
 */
public enum AssetKind
{
  /**
   * Content kinds are the stored files; every kind after them in this list is a METADATA kind.
   */
  CONAN_EXPORT("conan_export.tgz", CONTENT),
  CONAN_FILE("conanfile.py", CONTENT),
  CONAN_INFO("conaninfo.txt", CONTENT),
  CONAN_MANIFEST("conanmanifest.txt", CONTENT),
  CONAN_PACKAGE("conan_package.tgz", CONTENT),
  CONAN_SOURCES("conan_sources.tgz", CONTENT),
  /**
   * The file name to MD5 listing of a package; its path ends at the package id.
   */
  CONAN_PACKAGE_SNAPSHOT(null, METADATA),
  /**
   * These two metadata kinds have a file name, so valueFromFileName can return them.
   */
  DOWNLOAD_URL("download_urls", METADATA),
  DIGEST("digest", METADATA),
  /**
   * Kinds with a null file name, such as the v2 kinds and the package snapshot, are never returned
   * by valueFromFileName.
   */
  CONAN_V2_FILES(null, METADATA),
  CONAN_V2_LATEST(null, METADATA),
  CONAN_V2_PACKAGE_BINARIES(null, METADATA),
  CONAN_V2_PACKAGE_REVISIONS(null, METADATA),
  CONAN_V2_REVISIONS(null, METADATA);

  private final String filename;

  private final CacheType cacheType;

  AssetKind(@Nullable final String filename, final CacheType cacheType) {
    this.filename = filename;
    this.cacheType = cacheType;
  }

  @Nullable
  public String getFilename() {
    return filename;
  }

  public CacheType getCacheType() {
    return cacheType;
  }

  /**
   * The kind whose file name is exactly the given one, or null when no kind has it.
   */
  @Nullable
  public static AssetKind valueFromFileName(final String fileName) {
    for (AssetKind assetKind : values()) {
      // Calling equals on the argument skips kinds whose file name is null; a null argument throws
      // NullPointerException.
      if (fileName.equals(assetKind.filename)) {
        return assetKind;
      }
    }
    return null;
  }
}
