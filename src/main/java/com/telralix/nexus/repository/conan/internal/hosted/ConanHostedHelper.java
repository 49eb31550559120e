package com.telralix.nexus.repository.conan.internal.hosted;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.ConanCoords;
import com.telralix.nexus.repository.conan.internal.datastore.proxy.ConanProxyHelper;

import org.apache.commons.lang3.StringUtils;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

import static com.telralix.nexus.repository.conan.internal.metadata.ConanMetadata.DIGEST;
import static com.telralix.nexus.repository.conan.internal.metadata.ConanMetadata.GROUP;
import static com.telralix.nexus.repository.conan.internal.metadata.ConanMetadata.PATH;
import static com.telralix.nexus.repository.conan.internal.metadata.ConanMetadata.PROJECT;
import static com.telralix.nexus.repository.conan.internal.metadata.ConanMetadata.STATE;
import static com.telralix.nexus.repository.conan.internal.metadata.ConanMetadata.VERSION;

/**
 * Static helpers for the hosted v1 handlers. The private constructor keeps the class from being
 * instantiated.
 */
public class ConanHostedHelper
{
  /**
   * One shared mapper, used both to read request bodies and to write JSON answers.
   */
  public static final ObjectMapper MAPPER = new ObjectMapper();

  private ConanHostedHelper() {
  }

  /**
   * Coordinates from the tokens of a v1 route; the channel is the "state" token and the package id
   * the "sha" token, absent for a recipe.
   */
  public static ConanCoords convertFromState(final TokenMatcher.State state) {
    // A token the route did not capture gives a null coordinate, e.g. a null package id for a
    // recipe path.
    Map<String, String> tokens = state.getTokens();
    return new ConanCoords(
        tokens.get(PATH),
        tokens.get(GROUP),
        tokens.get(PROJECT),
        tokens.get(VERSION),
        tokens.get(STATE),
        tokens.get(DIGEST));
  }

  /**
   * Maps each file name to the URL its content is uploaded to, beside the files already stored
   * for the same recipe or package.
   */
  public static String getUploadUrlAsJson(
      final ConanCoords coords,
      final Set<String> filenames,
      final Repository repository) throws JsonProcessingException
  {
    // Upload URLs sit beside the recipe's conanfile, e.g.
    // "conans/user/zlib/1.3/stable/conanfile.py" gives the directory
    // "conans/user/zlib/1.3/stable".
    String directory = StringUtils.substringBeforeLast(getHostedAssetPath(coords, AssetKind.CONAN_FILE), "/");
    // A TreeMap writes the keys sorted by file name, whatever the set's order. An empty set gives
    // "{}".
    Map<String, String> uploadUrls = new TreeMap<>();
    for (String filename : filenames) {
      uploadUrls.put(filename, repository.getUrl() + "/" + directory + "/" + filename);
    }
    return MAPPER.writeValueAsString(uploadUrls);
  }

  /**
   * The path of an asset relative to the repository, without a leading slash, e.g.
   * "conans/user/zlib/1.3/stable/conanfile.py". It names the same asset as
   * ConanProxyHelper.getProxyAssetPath.
   */
  public static String getHostedAssetPath(final ConanCoords coords, final AssetKind assetKind) {
    return StringUtils.removeStart(ConanProxyHelper.getProxyAssetPath(coords, assetKind), "/");
  }
}
