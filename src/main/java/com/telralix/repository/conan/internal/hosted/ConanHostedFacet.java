/*
 * Defines the operations of a hosted Conan repository: storing uploaded assets, serving requests
 * from a view Context, and building JSON answers for upload URLs, download URLs, digests and
 * package snapshots. It also declares two fixed lists of asset kinds used for download URL
 * listings.
 */
package com.telralix.repository.conan.internal.hosted;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.ConanCoords;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;

@Facet.Exposed
public interface ConanHostedFacet
    extends Facet
{
  /**
   * Unmodifiable list of recipe-level asset kinds for download URLs; any attempt to change it
   * throws UnsupportedOperationException.
   */
  List<AssetKind> DOWNLOAD_URL_ASSET_KINDS = Collections.unmodifiableList(
      Arrays.asList(AssetKind.CONAN_EXPORT, AssetKind.CONAN_FILE, AssetKind.CONAN_SOURCES, AssetKind.CONAN_MANIFEST)
  );

  /**
   * Unmodifiable list of package-level asset kinds; CONAN_MANIFEST appears here and in the recipe
   * list above.
   */
  List<AssetKind> DOWNLOAD_URL_PACKAGE_ASSET_KINDS = Collections.unmodifiableList(
      Arrays.asList(AssetKind.CONAN_PACKAGE, AssetKind.CONAN_INFO, AssetKind.CONAN_MANIFEST)
  );

  String getUploadUrlAsJson(final ConanCoords coords, final Set<String> filters)
      throws JsonProcessingException;

  Response upload(final ConanCoords coords, final Payload payload, final AssetKind assetKind)
      throws IOException;

  String getDownloadUrlAsJson(final ConanCoords coords)
      throws JsonProcessingException;

  String getDigestAsJson(final ConanCoords coords)
      throws JsonProcessingException;

  Response get(final Context context);

  String generatePackageSnapshotAsJson(final ConanCoords coords)
      throws JsonProcessingException;
}
