/*
 * Defines the request routes for the Conan revisions API: each public factory returns a
 * Route.Builder whose matcher pairs an HTTP method with one or more path templates. Most GET
 * routes accept both the "/v2/conans" prefix and the bare "/conans" prefix, while PUT, revision
 * listing and DELETE routes accept only "/v2/conans". Matched routes first store an AssetKind
 * attribute, either a fixed kind or one derived from the file_path token, and then
 * attachCoordinates copies the path tokens into a ConanRevisionsCoords attribute. Each handler
 * ends with context.proceed(), so later handlers in the chain still run and can read both
 * attributes.
 */
package com.telralix.nexus.repository.conan.internal.datastore.revisions;

import com.telralix.nexus.repository.conan.AssetKind;

import java.util.Optional;

import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Matcher;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Route;
import org.sonatype.nexus.repository.view.matchers.ActionMatcher;
import org.sonatype.nexus.repository.view.matchers.logic.LogicMatchers;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

import static com.telralix.nexus.repository.conan.AssetKind.CONAN_V2_FILES;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_V2_LATEST;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_V2_PACKAGE_BINARIES;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_V2_PACKAGE_REVISIONS;
import static com.telralix.nexus.repository.conan.AssetKind.CONAN_V2_REVISIONS;
import static org.sonatype.nexus.repository.view.matchers.logic.LogicMatchers.and;
import static org.sonatype.nexus.repository.view.matchers.logic.LogicMatchers.or;

public class ConanRevisionsRoutes {

  /**
   * Each "[^/]+" binds exactly one non-empty path segment, so "/v2/conans/zlib/1.2.11/_/_" gives
   * name=zlib, version=1.2.11, username=_, channel=_.
   */
  private static final String COMMON_PATH = "/v2/conans/{name:[^/]+}/{version:[^/]+}/{username:[^/]+}/{channel:[^/]+}";

  /**
   * Same four tokens without the "/v2" prefix; only the routes that OR it in accept this form.
   */
  private static final String DOWNLOAD_COMMON_PATH = "/conans/{name:[^/]+}/{version:[^/]+}/{username:[^/]+}/{channel:[^/]+}";

  /**
   * The path stops after the channel, so recipe_revision, package_id, package_revision and
   * file_path stay null in the coordinates.
   */
  public static Route.Builder getLatestRecipeRevision() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("GET"),
                or(
                    new TokenMatcher(COMMON_PATH + "/latest"),
                    new TokenMatcher(DOWNLOAD_COMMON_PATH + "/latest"))))
        .handler(assetKindHandler(CONAN_V2_LATEST))
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  /**
   * Uses the bare matchers, not the get* wrappers, so uploads are accepted only under
   * "/v2/conans". The file_path token's pattern is the file name itself, which leaves
   * fileToAssetKind a literal name to map.
   */
  public static Route.Builder uploadRecipe() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("PUT"),
                or(
                    recipeConanExportMatcher(),
                    recipeConanSourcesMatcher(),
                    recipeConanFileMatcher(),
                    recipeConanManifestMatcher())))
        .handler(ConanRevisionsRoutes::fileToAssetKind)
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  /**
   * The get* wrappers add the "/conans" form of each of the four recipe files.
   */
  public static Route.Builder getRecipeFile() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("GET"),
                or(
                    getRecipeConanExportMatcher(),
                    getRecipeConanSourcesMatcher(),
                    getRecipeConanFileMatcher(),
                    getRecipeConanManifestMatcher())))
        .handler(ConanRevisionsRoutes::fileToAssetKind)
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  /**
   * Only the "/v2" prefix is accepted; the matched path carries no revision or package tokens.
   */
  public static Route.Builder getRecipeRevisions() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("GET"),
                new TokenMatcher(COMMON_PATH + "/revisions")))
        .handler(assetKindHandler(CONAN_V2_REVISIONS))
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  /**
   * Binds recipe_revision and package_id but not package_revision; only the "/v2" prefix is
   * accepted.
   */
  public static Route.Builder getPackageRevisions() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("GET"),
                new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/packages/{package_id:[^/]+}/revisions")))
        .handler(assetKindHandler(CONAN_V2_PACKAGE_REVISIONS))
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  /**
   * Shares CONAN_V2_FILES with getPackageFileList; in the coordinates this route leaves package_id
   * and package_revision null, which distinguishes the two.
   */
  public static Route.Builder getRecipeFileList() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("GET"),
                or(
                    new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/files"),
                    new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/files"))))
        .handler(assetKindHandler(CONAN_V2_FILES))
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  public static Route.Builder getPackageFileList() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("GET"),
                or(
                    new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}/files"),
                    new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}/files"))))
        .handler(assetKindHandler(CONAN_V2_FILES))
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  /**
   * Shares CONAN_V2_LATEST with getLatestRecipeRevision; here recipe_revision and package_id are
   * set in the coordinates, while there they are null.
   */
  public static Route.Builder getLatestPackageRevision() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("GET"),
                or(
                    new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/packages/{package_id:[^/]+}/latest"),
                    new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/packages/{package_id:[^/]+}/latest"))))
        .handler(assetKindHandler(CONAN_V2_LATEST))
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  /**
   * PUT under "/v2/conans" only, restricted to the three package file names.
   */
  public static Route.Builder uploadPackageFile() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("PUT"),
                or(
                    packageConanInfoMatcher(),
                    packageConanPackageMatcher(),
                    packageConanManifestMatcher())))
        .handler(ConanRevisionsRoutes::fileToAssetKind)
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  public static Route.Builder getPackageFile() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("GET"),
                or(
                    getPackageConanInfoMatcher(),
                    getPackageConanPackageMatcher(),
                    getPackageConanManifestMatcher())))
        .handler(ConanRevisionsRoutes::fileToAssetKind)
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  /**
   * Search scoped to one recipe revision, so recipe_revision is set in the coordinates.
   */
  public static Route.Builder getPackageBinaries() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("GET"),
                or(
                    new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/search"),
                    new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/search"))))
        .handler(assetKindHandler(CONAN_V2_PACKAGE_BINARIES))
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  /**
   * Adds no handlers, so none of this class's handlers set an AssetKind or coordinates for it.
   * Because both tokens use ".*", the template also matches every path matched by
   * getPackageBinaries and getLatestPackageBinaries.
   */
  public static Route.Builder getSearchQuery() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("GET"),
                new TokenMatcher("{prefix:.*}/{path:.*}/search")));
  }

  /**
   * Search directly under the recipe coordinates without a revision, so recipe_revision is null
   * here.
   */
  public static Route.Builder getLatestPackageBinaries() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("GET"),
                or(
                    new TokenMatcher(COMMON_PATH + "/search"),
                    new TokenMatcher(DOWNLOAD_COMMON_PATH + "/search"))))
        .handler(assetKindHandler(CONAN_V2_PACKAGE_BINARIES))
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  /**
   * Sets no AssetKind; only the coordinates, with recipe_revision bound, reach later handlers.
   */
  public static Route.Builder removeRecipeRevision() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("DELETE"),
                new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}")))
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  /**
   * Like removeRecipeRevision, but also binds package_id and package_revision; only the "/v2"
   * prefix is accepted.
   */
  public static Route.Builder removePackageRevision() {
    return new Route.Builder()
        .matcher(
            and(
                new ActionMatcher("DELETE"),
                new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}")))
        .handler(ConanRevisionsRoutes::attachCoordinates);
  }

  /**
   * Wraps the upload matcher in an OR with the "/conans" variant, so GET accepts both prefixes
   * while PUT keeps using only the inner matcher.
   */
  private static Matcher getRecipeConanExportMatcher() {
    return LogicMatchers.or(
        recipeConanExportMatcher(),
        new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/files/{file_path:conan_export.tgz}"));
  }

  /**
   * Path ends in the recipe file name, so file_path is bound to that name.
   */
  private static Matcher recipeConanExportMatcher() {
    return new TokenMatcher(
        COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/files/{file_path:conan_export.tgz}");
  }

  private static Matcher getRecipeConanSourcesMatcher() {
    return LogicMatchers.or(
        recipeConanSourcesMatcher(),
        new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/files/{file_path:conan_sources.tgz}"));
  }

  private static Matcher recipeConanSourcesMatcher() {
    return new TokenMatcher(
        COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/files/{file_path:conan_sources.tgz}");
  }

  private static Matcher getRecipeConanFileMatcher() {
    return LogicMatchers.or(
        recipeConanFileMatcher(),
        new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/files/{file_path:conanfile.py}"));
  }

  private static Matcher recipeConanFileMatcher() {
    return new TokenMatcher(
        COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/files/{file_path:conanfile.py}");
  }

  private static Matcher getRecipeConanManifestMatcher() {
    return LogicMatchers.or(
        recipeConanManifestMatcher(),
        new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/files/{file_path:conanmanifest.txt}"));
  }

  private static Matcher recipeConanManifestMatcher() {
    return new TokenMatcher(
        COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/files/{file_path:conanmanifest.txt}");
  }

  /**
   * Package-level counterpart of the recipe file matchers, keyed by recipe_revision, package_id
   * and package_revision.
   */
  private static Matcher getPackageConanInfoMatcher() {
    return LogicMatchers.or(
        packageConanInfoMatcher(),
        new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}/files/{file_path:conaninfo.txt}"));
  }

  /**
   * Path ends in the package's conaninfo.txt, bound to file_path.
   */
  private static Matcher packageConanInfoMatcher() {
    return new TokenMatcher(
        COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}/files/{file_path:conaninfo.txt}");
  }

  /**
   * This file name matches the recipe manifest's name; the two routes differ only by the
   * packages/{package_id}/revisions/{package_revision} segment.
   */
  private static Matcher getPackageConanManifestMatcher() {
    return LogicMatchers.or(
        packageConanManifestMatcher(),
        new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}/files/{file_path:conanmanifest.txt}"));
  }

  private static Matcher packageConanManifestMatcher() {
    return new TokenMatcher(
        COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}/files/{file_path:conanmanifest.txt}");
  }

  /**
   * GET wrapper for conan_package.tgz, adding the "/conans" prefix.
   */
  private static Matcher getPackageConanPackageMatcher() {
    return LogicMatchers.or(
        packageConanPackageMatcher(),
        new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}/files/{file_path:conan_package.tgz}"));
  }

  private static Matcher packageConanPackageMatcher() {
    return new TokenMatcher(
        COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}/files/{file_path:conan_package.tgz}");
  }

  /**
   * Runs only on routes matched through TokenMatchers, which store TokenMatcher.State. It maps the
   * file_path token with AssetKind.valueFromFileName. If the token is absent, or the mapping
   * returns null, Optional leaves the AssetKind attribute unset rather than storing null.
   */
  private static Response fileToAssetKind(final Context context)
      throws Exception
  {
    final TokenMatcher.State state = context.getAttributes().get(TokenMatcher.State.class);

    Optional.ofNullable(state.getTokens().get("file_path"))
        .map(AssetKind::valueFromFileName)
        .ifPresent(assetKind -> context.getAttributes().set(AssetKind.class, assetKind));

    // Continues even without an AssetKind, so later handlers must cope with the attribute being
    // unset.
    return context.proceed();
  }

  /**
   * The returned lambda captures one fixed kind and is used for routes whose path contains no file
   * name to derive it from.
   */
  private static Handler assetKindHandler(final AssetKind assetKind) {
    return context -> {
      context.getAttributes().set(AssetKind.class, assetKind);
      return context.proceed();
    };
  }

  /**
   * Reads all eight token names regardless of which template matched, so tokens absent from that
   * template come through as null. For example, "/v2/conans/zlib/1.2.11/_/_/revisions" yields
   * name, version, username and channel, with recipeRevision, packageId, packageRevision and
   * filePath all null.
   */
  private static Response attachCoordinates(final Context context) throws Exception
  {
    final TokenMatcher.State state = context.getAttributes().get(TokenMatcher.State.class);

    // With no token state stored, no coordinates are set and the chain still proceeds.
    if (state != null) {
      String name = state.getTokens().get("name");
      String version = state.getTokens().get("version");
      String username = state.getTokens().get("username");
      String channel = state.getTokens().get("channel");
      String recipeRevision = state.getTokens().get("recipe_revision");
      String filePath = state.getTokens().get("file_path");
      String packageId = state.getTokens().get("package_id");
      String packageRevision = state.getTokens().get("package_revision");

      // Argument order differs from the local declarations: packageId and packageRevision come
      // before filePath.
      context.getAttributes().set(ConanRevisionsCoords.class, new ConanRevisionsCoords(name, version, username, channel,
          recipeRevision, packageId, packageRevision, filePath));
    }

    return context.proceed();
  }
}
