/*
 * Turns route tokens into coordinates and derives storage paths, wildcard path patterns, Conan
 * reference strings and attribute maps from them. It also shapes stored components and assets into
 * revision list and file list models. The usual flow is convertFromState on a matched request
 * first, then the path, reference or attribute builders on the resulting coordinates. The list
 * builders map query results one to one. Every method is static and no state is shared. The token
 * name constants must match the placeholder names used in ConanHostedRevisionsRoutes.
 */
package com.telralix.repository.conan.internal.datastore.hosted.revisions;

import com.telralix.repository.conan.internal.datastore.hosted.revisions.models.FileListInfo;
import com.telralix.repository.conan.internal.datastore.hosted.revisions.models.PackageRevisionListInfo;
import com.telralix.repository.conan.internal.datastore.hosted.revisions.models.RecipeRevisionListInfo;
import com.telralix.repository.conan.internal.datastore.hosted.revisions.models.RevisionInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

public class ConanHostedRevisionsHelper {
   /**
    * Token names read from the matcher state; each must equal a placeholder name in the route
    * templates, or its lookup yields null.
    */
   public static final String NAME = "name";
   public static final String VERSION = "version";
   public static final String USERNAME = "username";
   public static final String CHANNEL = "channel";
   public static final String RECIPE_REVISION = "recipe_revision";
   public static final String PACKAGE_ID = "package_id";
   public static final String PACKAGE_REVISION = "package_revision";
   public static final String FILE_PATH = "file_path";

   /**
    * Reads every token by name, so a token the matched template does not define comes back as
    * null. For example, the package revision list route yields coordinates with recipe revision
    * and package id set but package revision and file path null.
    */
   public static ConanHostedRevisionsCoords convertFromState(final TokenMatcher.State state) {
      String name = state.getTokens().get(NAME);
      String version = state.getTokens().get(VERSION);
      String username = state.getTokens().get(USERNAME);
      String channel = state.getTokens().get(CHANNEL);
      String recipeRevision = state.getTokens().get(RECIPE_REVISION);
      String filePath = state.getTokens().get(FILE_PATH);
      String packageId = state.getTokens().get(PACKAGE_ID);
      String packageRevision = state.getTokens().get(PACKAGE_REVISION);
      return new ConanHostedRevisionsCoords(name, version, username, channel, recipeRevision, packageId, packageRevision, filePath);
   }

   /**
    * One recipe revision entry: the "revision" value from the component's "conan" attribute
    * bucket, plus the creation time in its toString form.
    */
   public static RevisionInfo buildRevisionInfo(Component component) {
      RevisionInfo revisionInfo = new RevisionInfo();
      revisionInfo.setRevision(component.attributes("conan").get("revision", String.class));
      revisionInfo.setTime(component.created().toString());
      return revisionInfo;
   }

   /**
    * Package counterpart that reads "packageRevision" instead, the same key
    * getPackageFormatAttributes puts into its map.
    */
   public static RevisionInfo buildRevisionInfo(Asset asset) {
      RevisionInfo revisionInfo = new RevisionInfo();
      revisionInfo.setRevision(asset.attributes("conan").get("packageRevision", String.class));
      revisionInfo.setTime(asset.created().toString());
      return revisionInfo;
   }

   /**
    * Keeps the component order as given; an empty list yields an empty revisions list with the
    * reference still set.
    */
   public static RecipeRevisionListInfo buildRecipeRevisionListInfo(final ConanHostedRevisionsCoords coords,
                                                                    final List<Component> components) {
      RecipeRevisionListInfo recipeRevisionListInfo = new RecipeRevisionListInfo();
      recipeRevisionListInfo.setReference(buildRecipeReference(coords));
      List<RevisionInfo> revisionInfoList = components
         .stream()
         .map(ConanHostedRevisionsHelper::buildRevisionInfo)
         .collect(Collectors.toList());
      recipeRevisionListInfo.setRevisions(revisionInfoList);
      return recipeRevisionListInfo;
   }

   /**
    * The package reference includes recipe revision and package id, so both must be present in the
    * coordinates; one revision entry is made per asset.
    */
   public static PackageRevisionListInfo buildPackageRevisionListInfo(final ConanHostedRevisionsCoords coords,
                                                                      final List<Asset> assets) {
      PackageRevisionListInfo packageRevisionListInfo = new PackageRevisionListInfo();
      packageRevisionListInfo.setPackageReference(buildPackageReference(coords));
      List<RevisionInfo> revisionInfoList = assets
         .stream()
         .map(ConanHostedRevisionsHelper::buildRevisionInfo)
         .collect(Collectors.toList());
      packageRevisionListInfo.setRevisions(revisionInfoList);
      return packageRevisionListInfo;
   }

   /**
    * Keys are the last path segment, each mapped to an empty map; for example
    * "/conans/zlib/1.2/_/_/revisions/abc/files/conanfile.py" becomes "conanfile.py".
    * Collectors.toMap throws IllegalStateException if two assets share a file name.
    */
   public static FileListInfo buildFilesInfo(final List<Asset> assets) {
      FileListInfo fileListInfo = new FileListInfo();
      Map<String, Object> files = assets
         .stream()
         .collect(
                 Collectors.toMap(
                         v -> StringUtils.substringAfterLast(v.path(), "/"),
                         v -> Collections.EMPTY_MAP
                 )
         );
      fileListInfo.setFiles(files);
      return fileListInfo;
   }

   /**
    * Example: zlib, 1.2, _, _, revision abc and file conanfile.py give
    * "/conans/zlib/1.2/_/_/revisions/abc/files/conanfile.py". This is the layout of
    * DOWNLOAD_COMMON_PATH, without the "/v2" request prefix.
    */
   public static String getRevisionsRecipePath(final ConanHostedRevisionsCoords coords) {
      return String.format(
              "/conans/%s/%s/%s/%s/revisions/%s/files/%s",
              coords.getName(),
              coords.getVersion(),
              coords.getUsername(),
              coords.getChannel(),
              coords.getRecipeRevision(),
              coords.getFilePath());
   }

   /**
    * Same layout extended with the package segments; for example package id p1 and package
    * revision r2 give ".../revisions/abc/packages/p1/revisions/r2/files/conan_package.tgz".
    */
   public static String getRevisionsPackagePath(final ConanHostedRevisionsCoords coords) {
      return new StringBuilder("/")
              .append(String.join("/",
                      "conans",
                      coords.getName(),
                      coords.getVersion(),
                      coords.getUsername(),
                      coords.getChannel(),
                      "revisions",
                      coords.getRecipeRevision(),
                      "packages",
                      coords.getPackageId(),
                      "revisions",
                      coords.getPackageRevision(),
                      "files",
                      coords.getFilePath())
              ).toString();
   }

   /**
    * Ends in the "%" wildcard in place of a package revision, so one pattern covers every package
    * revision of one package id under one recipe revision.
    */
   public static String getAllPackageRevisionsPathLike(final ConanHostedRevisionsCoords coords) {
      return new StringBuilder("/")
              .append(String.join("/",
                      "conans",
                      coords.getName(),
                      coords.getVersion(),
                      coords.getUsername(),
                      coords.getChannel(),
                      "revisions",
                      coords.getRecipeRevision(),
                      "packages",
                      coords.getPackageId(),
                      "revisions",
                      "%")
              ).toString();
   }

   /**
    * The "%" sits right after "files/", so package files, which live under
    * ".../revisions/abc/packages/...", do not match this pattern.
    */
   public static String getRecipeRevisionFileListPathLike(final ConanHostedRevisionsCoords coords) {
      return new StringBuilder("/")
              .append(String.join("/",
                      "conans",
                      coords.getName(),
                      coords.getVersion(),
                      coords.getUsername(),
                      coords.getChannel(),
                      "revisions",
                      coords.getRecipeRevision(),
                      "files",
                      "%")
              ).toString();
   }

   /**
    * Covers every file of exactly one package revision.
    */
   public static String getPackageRevisionFileListPathLike(final ConanHostedRevisionsCoords coords) {
      return new StringBuilder("/")
              .append(String.join("/",
                      "conans",
                      coords.getName(),
                      coords.getVersion(),
                      coords.getUsername(),
                      coords.getChannel(),
                      "revisions",
                      coords.getRecipeRevision(),
                      "packages",
                      coords.getPackageId(),
                      "revisions",
                      coords.getPackageRevision(),
                      "files",
                      "%")
              ).toString();
   }

   /**
    * Example: ("1.2", "stable", "abc") gives "1.2-stable#abc".
    */
   public static String buildComponentVersion(final String version,
                                              final String channel,
                                              final String revision) {
      return String.format("%s-%s#%s", version, channel, revision);
   }

   /**
    * Example: "zlib/1.2@_/_".
    */
   public static String buildRecipeReference(final ConanHostedRevisionsCoords coords) {
      return String.format("%s/%s@%s/%s", coords.getName(), coords.getVersion(),
              coords.getUsername(), coords.getChannel());
   }

   /**
    * Example: "zlib/1.2@_/_#abc:p1"; the recipe revision follows "#" and the package id follows
    * ":".
    */
   public static String buildPackageReference(final ConanHostedRevisionsCoords coords) {
      return String.format("%s/%s@%s/%s#%s:%s", coords.getName(), coords.getVersion(),
              coords.getUsername(), coords.getChannel(), coords.getRecipeRevision(), coords.getPackageId());
   }

   /**
    * Builds on the recipe attributes, so a package map holds baseVersion, channel and revision
    * plus its own two keys. Each call gets a new map, so adding to it affects no other caller.
    */
   public static Map<String, Object> getPackageFormatAttributes(final ConanHostedRevisionsCoords coords) {
      Map<String, Object> attributes = getRecipeFormatAttributes(coords);
      attributes.put("packageId", coords.getPackageId());
      attributes.put("packageRevision", coords.getPackageRevision());
      return attributes;
   }

   public static Map<String, Object> getRecipeFormatAttributes(final ConanHostedRevisionsCoords coords) {
      // HashMap accepts null values, so an absent recipe revision is stored as a null entry rather
      // than left out.
      Map<String, Object> attributes = new HashMap<>();
      attributes.put("baseVersion", coords.getVersion());
      attributes.put(CHANNEL, coords.getChannel());
      attributes.put("revision", coords.getRecipeRevision());
      return attributes;
   }
}
