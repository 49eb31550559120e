package com.telralix.nexus.repository.conan.internal.datastore.proxy;

import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.ConanAssetHelper;
import com.telralix.nexus.repository.conan.ConanCoords;

import org.apache.commons.lang3.StringUtils;

import static com.telralix.nexus.repository.conan.ConanCoords.VERSION_SEPARATOR;

/**
 * Paths and component versions of v1 assets, shared by hosted and proxy repositories.
 */
public class ConanProxyHelper
{
  private ConanProxyHelper() {
  }

  /**
   * Download kinds keep the order of the Conan API, /conans/{project}/{version}/{group}/{channel},
   * with the file name after it, and a package snapshot ends at the package id. Files are stored
   * under /conans/{group}/{project}/{version}/{channel}. Package assets add /packages/{sha}.
   */
  public static String getProxyAssetPath(final ConanCoords coords, final AssetKind assetKind) {
    // Recipe assets have no sha and so no package part; sha "abc" adds "/packages/abc".
    String packagePart = StringUtils.isEmpty(coords.getSha()) ? "" : "/packages/" + coords.getSha();
    if (ConanAssetHelper.DOWNLOAD_ASSET_KINDS.contains(assetKind)) {
      String path = String.format("/conans/%s/%s/%s/%s%s", coords.getProject(), coords.getVersion(),
          coords.getGroup(), coords.getChannel(), packagePart);
      // A kind without a file name, such as the package snapshot, ends the path at the package id.
      return assetKind.getFilename() == null ? path : path + "/" + assetKind.getFilename();
    }
    // Stored files put the group first. For example group g, project p, version 1.3, channel
    // stable and conanfile.py give "/conans/g/p/1.3/stable/conanfile.py".
    return String.format("/conans/%s/%s/%s/%s%s/%s", coords.getGroup(), coords.getProject(), coords.getVersion(),
        coords.getChannel(), packagePart, assetKind.getFilename());
  }

  /**
   * The version of the component that holds a v1 recipe and its packages: version and channel,
   * e.g. "1.3-stable".
   */
  public static String getComponentVersion(final ConanCoords coords) {
    return coords.getVersion() + VERSION_SEPARATOR + coords.getChannel();
  }
}
