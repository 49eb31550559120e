/*
 * Static conversions between the forms Conan revision coordinates take: route token state, stored
 * format attributes, and URL paths or Conan reference strings. It also turns stored components and
 * assets into revision-list and file-list info models. Path builders produce either exact asset
 * paths or prefixes ending in '%' that cover every revision or file below them. The attribute
 * writers and fromFormatAttributes share keys, so coordinates saved on components and assets can
 * be read back.
 */
package com.telralix.nexus.repository.conan.internal.datastore.revisions;

import com.telralix.nexus.repository.conan.internal.model.revisions.FileListInfo;
import com.telralix.nexus.repository.conan.internal.model.revisions.PackageRevisionListInfo;
import com.telralix.nexus.repository.conan.internal.model.revisions.RecipeRevisionListInfo;
import com.telralix.nexus.repository.conan.internal.model.revisions.RevisionInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

public class ConanRevisionsHelper
{
  /**
   * Token keys read by convertFromState; they have to match the token names the route matcher
   * produces, or the fields come back null.
   */
  public static final String NAME = "name";

  public static final String VERSION = "version";

  public static final String USERNAME = "username";

  public static final String CHANNEL = "channel";

  public static final String RECIPE_REVISION = "recipe_revision";

  public static final String PACKAGE_ID = "package_id";

  public static final String PACKAGE_REVISION = "package_revision";

  public static final String FILE_PATH = "file_path";

  public static final String CONAN_MANIFEST_TXT = ":conanmanifest.txt}";

  /**
   * Literal path segments joined by the path builders below.
   */
  public static final String CONAN_FILES_TXT = "files";

  public static final String CONANS_TXT = "conans";

  public static final String CONAN_REVISIONS_TXT = "revisions";

  public static final String CONAN_PACKAGES_TXT = "packages";

  /**
   * Any token the matched route does not define comes back null, so recipe-only routes yield
   * coords with no package id or package revision.
   */
  public static ConanRevisionsCoords convertFromState(final TokenMatcher.State state) {
    String name = state.getTokens().get(NAME);
    String version = state.getTokens().get(VERSION);
    String username = state.getTokens().get(USERNAME);
    String channel = state.getTokens().get(CHANNEL);
    String recipeRevision = state.getTokens().get(RECIPE_REVISION);
    String filePath = state.getTokens().get(FILE_PATH);
    String packageId = state.getTokens().get(PACKAGE_ID);
    String packageRevision = state.getTokens().get(PACKAGE_REVISION);
    return new ConanRevisionsCoords(name, version, username, channel, recipeRevision, packageId, packageRevision,
        filePath);
  }

  /**
   * Takes the recipe revision from the component's "conan" attributes and pairs it with the
   * component's creation time.
   */
  public static RevisionInfo buildRevisionInfo(final Component component) {
    return new RevisionInfo(
        component.attributes("conan").get("revision", String.class),
        component.created());
  }

  /**
   * Same as the component form but reads "packageRevision" from the asset.
   */
  public static RevisionInfo buildRevisionInfo(final Asset asset) {
    return new RevisionInfo(
        asset.attributes("conan").get("packageRevision", String.class),
        asset.created());
  }

  public static RecipeRevisionListInfo buildRecipeRevisionListInfo(final ConanRevisionsCoords coords,
                                                                   final List<Component> components)
  {
    // One RevisionInfo per component, in list order; an empty list gives an empty revision list.
    List<RevisionInfo> revisionInfoList = components.stream()
        .map(ConanRevisionsHelper::buildRevisionInfo)
        .collect(Collectors.toList());

    return new RecipeRevisionListInfo(buildRecipeReference(coords), revisionInfoList);
  }

  public static PackageRevisionListInfo buildPackageRevisionListInfo(final ConanRevisionsCoords coords,
                                                                     final List<Asset> assets)
  {
    List<RevisionInfo> revisions = assets.stream()
        .map(ConanRevisionsHelper::buildRevisionInfo)
        .collect(Collectors.toList());

    return new PackageRevisionListInfo(buildPackageReference(coords), revisions);
  }

  public static FileListInfo buildFilesInfo(final List<Asset> assets) {
    FileListInfo fileListInfo = new FileListInfo();
    // Keys are the file name after the last '/', e.g. ".../files/conanfile.py" gives
    // "conanfile.py", and a path without '/' gives "". Collectors.toMap throws
    // IllegalStateException if two assets share a file name.
    Map<String, Object> files = assets.stream().collect(Collectors.toMap(
        v -> StringUtils.substringAfterLast(v.path(), "/"),
        v -> Collections.emptyMap()));

    fileListInfo.setFiles(files);
    return fileListInfo;
  }

  /**
   * Example: zlib, 1.2, user, stable, revision abc, file conanfile.py gives
   * "/conans/zlib/1.2/user/stable/revisions/abc/files/conanfile.py"; a null part is written as
   * "null".
   */
  public static String getRevisionsRecipePath(ConanRevisionsCoords coords) {
    return String.format("/conans/%s/%s/%s/%s/revisions/%s/files/%s",
        coords.getName(),
        coords.getVersion(),
        coords.getUsername(),
        coords.getChannel(),
        coords.getRecipeRevision(),
        coords.getFilePath());
  }

  /**
   * String.join also renders a null part as "null", so every package coordinate must be set to get
   * a real asset path.
   */
  public static String getRevisionsPackagePath(ConanRevisionsCoords coords) {
    return "/" + String.join("/", CONANS_TXT, coords.getName(), coords.getVersion(),
        coords.getUsername(), coords.getChannel(), CONAN_REVISIONS_TXT,
        coords.getRecipeRevision(), CONAN_PACKAGES_TXT, coords.getPackageId(),
        CONAN_REVISIONS_TXT, coords.getPackageRevision(), CONAN_FILES_TXT,
        coords.getFilePath());
  }

  /**
   * The trailing "%" acts as a LIKE-style wildcard, matching every package revision under one
   * package id of one recipe revision.
   */
  public static String getAllPackageRevisionsPathLike(ConanRevisionsCoords coords) {
    return "/" + String.join("/", CONANS_TXT, coords.getName(), coords.getVersion(),
        coords.getUsername(), coords.getChannel(), CONAN_REVISIONS_TXT, coords.getRecipeRevision(),
        CONAN_PACKAGES_TXT, coords.getPackageId(), CONAN_REVISIONS_TXT, "%");
  }

  /**
   * Matches every file stored under one recipe revision.
   */
  public static String getRecipeRevisionFileListPathLike(ConanRevisionsCoords coords) {
    return "/" + String.join("/", CONANS_TXT, coords.getName(), coords.getVersion(),
        coords.getUsername(), coords.getChannel(), CONAN_REVISIONS_TXT, coords.getRecipeRevision(),
        CONAN_FILES_TXT, "%");
  }

  /**
   * Matches every file stored under one package revision.
   */
  public static String getPackageRevisionFileListPathLike(ConanRevisionsCoords coords) {
    return "/" + String.join("/", CONANS_TXT, coords.getName(), coords.getVersion(), coords.getUsername(),
        coords.getChannel(), CONAN_REVISIONS_TXT, coords.getRecipeRevision(), CONAN_PACKAGES_TXT,
        coords.getPackageId(), CONAN_REVISIONS_TXT, coords.getPackageRevision(), CONAN_FILES_TXT, "%");
  }

  /**
   * Example: ("1.2", "stable", "abc") gives "1.2-stable#abc".
   */
  public static String buildComponentVersion(String version, String channel, String revision) {
    return String.format("%s%s%s#%s", version, "-", channel, revision);
  }

  /**
   * Example: zlib, 1.2, user, stable gives "zlib/1.2@user/stable".
   */
  public static String buildRecipeReference(final ConanRevisionsCoords coords) {
    return String.format("%s/%s@%s/%s",
        coords.getName(),
        coords.getVersion(),
        coords.getUsername(),
        coords.getChannel());
  }

  /**
   * Example: the recipe above with revision abc and package id pid gives
   * "zlib/1.2@user/stable#abc:pid".
   */
  public static String buildPackageReference(final ConanRevisionsCoords coords) {
    return String.format("%s/%s@%s/%s#%s:%s",
        coords.getName(),
        coords.getVersion(),
        coords.getUsername(),
        coords.getChannel(),
        coords.getRecipeRevision(),
        coords.getPackageId());
  }

  /**
   * Inverse of toAssetFormatAttributes: the version is read from "baseVersion" and the recipe
   * revision from "revision". Those maps never write "file_path", so a round trip through them
   * leaves filePath null.
   */
  public static ConanRevisionsCoords fromFormatAttributes(AttributesMap attributes) {
    String name = attributes.get("name", String.class);
    String version = attributes.get("baseVersion", String.class);
    String username = attributes.get("username", String.class);
    String channel = attributes.get("channel", String.class);
    String filePath = attributes.get("file_path", String.class);
    String recipeRevision = attributes.get("revision", String.class);
    String packageRevision = attributes.get("packageRevision", String.class);
    String packageId = attributes.get("packageId", String.class);
    return new ConanRevisionsCoords(name, version, username, channel, recipeRevision, packageId, packageRevision,
        filePath);
  }

  /**
   * Builds on a fresh component map and adds the package keys only when they are present, so
   * recipe-level coords give the same map as the component form.
   */
  public static Map<String, Object> toAssetFormatAttributes(ConanRevisionsCoords coords) {
    Map<String, Object> attributes = toComponentFormatAttributes(coords);
    setNotNull(attributes, "packageId", coords.getPackageId());
    setNotNull(attributes, "packageRevision", coords.getPackageRevision());
    return attributes;
  }

  public static Map<String, Object> toComponentFormatAttributes(ConanRevisionsCoords coords) {
    Map<String, Object> attributes = new HashMap<>();

    // The four base keys are always put, even with null values, which HashMap accepts.
    attributes.put("baseVersion", coords.getVersion());
    attributes.put("channel", coords.getChannel());
    attributes.put("username", coords.getUsername());
    attributes.put("name", coords.getName());
    setNotNull(attributes, "revision", coords.getRecipeRevision());
    return attributes;
  }

  /**
   * Leaving absent optional values out keeps null entries out of the stored attributes, so a
   * missing key, not a null, marks an absent part.
   */
  private static void setNotNull(Map<String, Object> attributes, String key, @Nullable String value) {
    if (value != null) {
      attributes.put(key, value);
    }
  }
}
