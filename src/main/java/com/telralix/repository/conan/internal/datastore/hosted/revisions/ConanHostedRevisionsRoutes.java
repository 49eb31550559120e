/*
 * Builds request matchers for the revision-aware hosted Conan endpoints. Each public method pairs
 * one HTTP verb with TokenMatcher templates; their placeholders become the tokens that
 * ConanHostedRevisionsHelper.convertFromState reads. Uploads match only "/v2/conans/..." paths,
 * while recipe and package file GETs also accept the same path without "/v2" through the
 * get-prefixed private matchers. Each call returns a new Route.Builder, so no matcher instance is
 * shared between routes.
 */
package com.telralix.repository.conan.internal.datastore.hosted.revisions;

import org.sonatype.nexus.repository.view.Matcher;
import org.sonatype.nexus.repository.view.Route;
import org.sonatype.nexus.repository.view.matchers.ActionMatcher;
import org.sonatype.nexus.repository.view.matchers.logic.LogicMatchers;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

public class ConanHostedRevisionsRoutes {
   /**
    * Every placeholder uses [^/]+, so a token never spans a slash and an empty segment does not
    * match.
    */
   private static final String COMMON_PATH = "/v2/conans/{name:[^/]+}/{version:[^/]+}" +
           "/{username:[^/]+}/{channel:[^/]+}";
   /**
    * Same prefix without "/v2"; only the GET file matchers use it, as an alternative.
    */
   private static final String DOWNLOAD_COMMON_PATH = "/conans/{name:[^/]+}/{version:[^/]+}" +
           "/{username:[^/]+}/{channel:[^/]+}";

   /**
    * Yields only the four base tokens, so recipe revision and the rest are null in the
    * coordinates.
    */
   public static Route.Builder getLatestRecipeRevision() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("GET"),
              new TokenMatcher(COMMON_PATH + "/latest")
              )
      );
   }

   /**
    * PUT of exactly four recipe file names; the file_path token is fixed per template, so another
    * name under files/ is not matched here.
    */
   public static Route.Builder uploadRecipe() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("PUT"),
              LogicMatchers.or(
                      recipeConanExportMatcher(),
                      recipeConanSourcesMatcher(),
                      recipeConanFileMatcher(),
                      recipeConanManifestMatcher()
              )
      ));
   }

   /**
    * GET counterpart of uploadRecipe; each alternative also accepts the path without the "/v2"
    * prefix.
    */
   public static Route.Builder getRecipeFile() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("GET"),
              LogicMatchers.or(
                      getRecipeConanExportMatcher(),
                      getRecipeConanSourcesMatcher(),
                      getRecipeConanFileMatcher(),
                      getRecipeConanManifestMatcher()
              )
      ));
   }

   /**
    * Lists recipe revisions; carries no recipe_revision token.
    */
   public static Route.Builder getRecipeRevisions() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("GET"),
              new TokenMatcher(COMMON_PATH + "/revisions"))
      );
   }

   /**
    * Supplies recipe_revision and package_id but no package_revision, which is the set
    * getAllPackageRevisionsPathLike needs.
    */
   public static Route.Builder getPackageRevisions() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("GET"),
              new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
                      "/packages/{package_id:[^/]+}/revisions"))
      );
   }

   /**
    * Supplies the tokens getRecipeRevisionFileListPathLike needs.
    */
   public static Route.Builder getRecipeFileList() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("GET"),
              new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
                      "/files"))
      );
   }

   /**
    * Supplies all tokens except file_path, which is what getPackageRevisionFileListPathLike needs.
    */
   public static Route.Builder getPackageFileList() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("GET"),
              new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
                      "/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}/files"))
      );
   }

   /**
    * Latest package revision for one package id; package_revision stays null.
    */
   public static Route.Builder getLatestPackageRevision() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("GET"),
              new TokenMatcher(COMMON_PATH +
                      "/revisions/{recipe_revision:[^/]+}" +
                      "/packages/{package_id:[^/]+}/latest")
      ));
   }

   /**
    * PUT of three package file names, v2 paths only.
    */
   public static Route.Builder uploadPackageFile() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("PUT"),
              LogicMatchers.or(
                      packageConanInfoMatcher(),
                      packageConanPackageMatcher(),
                      packageConanManifestMatcher()
              )
      ));
   }

   /**
    * GET of the same three package files, also through the path without "/v2".
    */
   public static Route.Builder getPackageFile() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("GET"),
              LogicMatchers.or(
                      getPackageConanInfoMatcher(),
                      getPackageConanPackageMatcher(),
                      getPackageConanManifestMatcher()
              )
      ));
   }

   /**
    * Search scoped to one recipe revision.
    */
   public static Route.Builder getPackageBinaries() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("GET"),
              new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}/search")
      ));
   }

   /**
    * Same search without a revision segment, so recipe revision is null in the coordinates.
    */
   public static Route.Builder getLatestPackageBinaries() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("GET"),
              new TokenMatcher(COMMON_PATH + "/search")
      ));
   }

   /**
    * DELETE of a recipe revision; its template ends at the revision segment, while
    * removePackageRevision has four more segments.
    */
   public static Route.Builder removeRecipeRevision() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("DELETE"),
              new TokenMatcher(COMMON_PATH +
                      "/revisions/{recipe_revision:[^/]+}")
      ));
   }

   /**
    * DELETE of one package revision; all tokens except file_path are set.
    */
   public static Route.Builder removePackageRevision() {
      return new Route.Builder().matcher(LogicMatchers.and(
              new ActionMatcher("DELETE"),
              new TokenMatcher(COMMON_PATH +
                      "/revisions/{recipe_revision:[^/]+}" +
                      "/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}")
      ));
   }

   /**
    * Get-prefixed matchers OR the v2 template with the form lacking "/v2"; the plain matchers
    * below are v2-only and are also used by the upload routes.
    */
   private static Matcher getRecipeConanExportMatcher() {
      return LogicMatchers.or(
              recipeConanExportMatcher(),
              new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
                      "/files/{file_path:conan_export.tgz}")
      );
   }

   /**
    * Recipe export archive under a recipe revision.
    */
   private static Matcher recipeConanExportMatcher() {
      return new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
              "/files/{file_path:conan_export.tgz}");
   }

   /**
    * Sources archive, in both path forms.
    */
   private static Matcher getRecipeConanSourcesMatcher() {
      return LogicMatchers.or(
              recipeConanSourcesMatcher(),
              new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
                      "/files/{file_path:conan_sources.tgz}")
      );
   }

   /**
    * v2-only sources archive template, used by upload and download.
    */
   private static Matcher recipeConanSourcesMatcher() {
      return new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
              "/files/{file_path:conan_sources.tgz}");
   }

   /**
    * Recipe file conanfile.py, in both path forms.
    */
   private static Matcher getRecipeConanFileMatcher() {
      return LogicMatchers.or(
              recipeConanFileMatcher(),
              new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
                      "/files/{file_path:conanfile.py}")
      );
   }

   /**
    * v2-only conanfile.py template.
    */
   private static Matcher recipeConanFileMatcher() {
      return new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
              "/files/{file_path:conanfile.py}");
   }

   /**
    * Recipe manifest in both forms; the package manifest matchers use the same file name under a
    * deeper path.
    */
   private static Matcher getRecipeConanManifestMatcher() {
      return LogicMatchers.or(
              recipeConanManifestMatcher(),
              new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
                      "/files/{file_path:conanmanifest.txt}")
      );
   }

   /**
    * v2-only recipe manifest template.
    */
   private static Matcher recipeConanManifestMatcher() {
      return new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
              "/files/{file_path:conanmanifest.txt}");
   }

   /**
    * Package files need all three revision tokens; this is conaninfo.txt in both forms.
    */
   private static Matcher getPackageConanInfoMatcher() {
      return LogicMatchers.or(
              packageConanInfoMatcher(),
              new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
                      "/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}" +
                      "/files/{file_path:conaninfo.txt}")
      );
   }

   /**
    * v2-only conaninfo.txt template.
    */
   private static Matcher packageConanInfoMatcher() {
      return new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
              "/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}" +
              "/files/{file_path:conaninfo.txt}");
   }

   /**
    * Package manifest, in both path forms.
    */
   private static Matcher getPackageConanManifestMatcher() {
      return LogicMatchers.or(
              packageConanManifestMatcher(),
              new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
                      "/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}" +
                      "/files/{file_path:conanmanifest.txt}")
      );
   }

   /**
    * v2-only package manifest template.
    */
   private static Matcher packageConanManifestMatcher() {
      return new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
              "/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}" +
              "/files/{file_path:conanmanifest.txt}");
   }

   /**
    * Package archive, in both path forms.
    */
   private static Matcher getPackageConanPackageMatcher() {
      return LogicMatchers.or(
              packageConanPackageMatcher(),
              new TokenMatcher(DOWNLOAD_COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
                      "/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}" +
                      "/files/{file_path:conan_package.tgz}")
      );
   }

   /**
    * v2-only package archive template, used by both uploadPackageFile and getPackageFile.
    */
   private static Matcher packageConanPackageMatcher() {
      return new TokenMatcher(COMMON_PATH + "/revisions/{recipe_revision:[^/]+}" +
              "/packages/{package_id:[^/]+}/revisions/{package_revision:[^/]+}" +
              "/files/{file_path:conan_package.tgz}");
   }
}
