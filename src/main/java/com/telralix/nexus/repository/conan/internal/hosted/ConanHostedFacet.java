/*
 * Declares the operations of a hosted Conan repository facet. Some methods build JSON strings from
 * ConanCoords: upload URLs, download URLs, digests and package snapshots. Others store an uploaded
 * Payload under a given AssetKind or answer a request Context with a Response. Two constant lists
 * fix which asset kinds are grouped for download URLs.
 */
package com.telralix.nexus.repository.conan.internal.hosted;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.ConanCoords;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;

import static com.telralix.nexus.repository.conan.AssetKind.CONAN_EXPORT;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_FILE;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_INFO;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_MANIFEST;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_PACKAGE;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_SOURCES;
import static java.util.Arrays.asList;
import static java.util.Collections.unmodifiableList;

@Facet.Exposed
public interface ConanHostedFacet
    extends Facet
{
  /**
   * This list is fixed-size and read-only, so adding or removing throws
   * UnsupportedOperationException. CONAN_MANIFEST appears here and in the package list below, so
   * both groups include a manifest.
   */
  static final List<AssetKind> DOWNLOAD_URL_ASSET_KINDS = unmodifiableList(asList(
      CONAN_EXPORT,
      CONAN_FILE,
      CONAN_SOURCES,
      CONAN_MANIFEST));

  static final List<AssetKind> DOWNLOAD_URL_PACKAGE_ASSET_KINDS = unmodifiableList(asList(
      CONAN_PACKAGE,
      CONAN_INFO,
      CONAN_MANIFEST));

  /**
   * Retrieve Upload URLs for packages we want to upload
   * 
   * @return return a status/list with upload url's for each file specified by fileNames
   */
  String getUploadUrlAsJson(ConanCoords conanCoords, Set<String> filenames) throws JsonProcessingException;

  Response upload(ConanCoords coords,
                  Payload payload,
                  AssetKind assetKind) throws IOException;

  /**
   * Each JSON-producing method declares JsonProcessingException, so a serialization failure
   * reaches the caller as an exception.
   */
  String getDownloadUrlAsJson(final ConanCoords conanCoords) throws JsonProcessingException;

  String getDigestAsJson(final ConanCoords conanCoords) throws JsonProcessingException;

  Response get(Context context);

  String generatePackageSnapshotAsJson(final ConanCoords coords) throws JsonProcessingException;
}
