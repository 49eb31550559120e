package com.telralix.nexus.repository.conan.internal.common.v1;

import org.sonatype.nexus.repository.view.Matcher;
import org.sonatype.nexus.repository.view.Route;
import org.sonatype.nexus.repository.view.matchers.ActionMatcher;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

import static org.sonatype.nexus.repository.view.matchers.logic.LogicMatchers.and;
import static org.sonatype.nexus.repository.view.matchers.logic.LogicMatchers.or;

/**
 * Routes of the Conan v1 API. The API paths name a reference in the client's order,
 * /v1/conans/{project}/{version}/{group}/{state}; the files they hand out are stored and served
 * under /conans/{group}/{project}/{version}/{state}. The token names are those of ConanMetadata.
 */
public class ConanRoutes
{
  /**
   * Project comes before group here but after it in FILE_PATH. Both use the same token names, so
   * handlers read parts by name, not by position.
   */
  private static final String API_PATH =
      "/{path:v1/conans}/{project:[^/]+}/{version:[^/]+}/{group:[^/]+}/{state:[^/]+}";

  private static final String FILE_PATH =
      "/{path:conans}/{group:[^/]+}/{project:[^/]+}/{version:[^/]+}/{state:[^/]+}";

  /**
   * Appended after either path form to address one binary package by its id. The id is a single
   * segment.
   */
  private static final String PACKAGE = "/packages/{sha:[^/]+}";

  private ConanRoutes() {
  }

  public static Route.Builder uploadUrls() {
    return apiRoute("POST", "/upload_urls");
  }

  public static Route.Builder uploadManifest() {
    return fileRoute("PUT", "conanmanifest.txt");
  }

  public static Route.Builder uploadConanfile() {
    return fileRoute("PUT", "conanfile.py");
  }

  public static Route.Builder uploadConanInfo() {
    return fileRoute("PUT", "conaninfo.txt");
  }

  public static Route.Builder uploadConanPackageZip() {
    return fileRoute("PUT", "conan_package.tgz");
  }

  public static Route.Builder uploadConanSource() {
    return fileRoute("PUT", "conan_sources.tgz");
  }

  public static Route.Builder uploadConanExportZip() {
    return fileRoute("PUT", "conan_export.tgz");
  }

  public static Route.Builder downloadUrls() {
    return apiRoute("GET", "/download_urls");
  }

  public static Route.Builder digest() {
    return apiRoute("GET", "/digest");
  }

  /**
   * The binary packages of a recipe with their settings.
   */
  public static Route.Builder listBinaries() {
    // Only the recipe form is matched here; a package path ending in /search does not reach this
    // route.
    return new Route.Builder().matcher(and(new ActionMatcher("GET"), new TokenMatcher(API_PATH + "/search")));
  }

  /**
   * Recipe search, /v1/conans/search?q=name/version@user/channel.
   */
  public static Route.Builder searchQuery() {
    // A literal path with no tokens; the q parameter is not part of the matched path.
    return new Route.Builder().matcher(and(new ActionMatcher("GET"), new TokenMatcher("/v1/conans/search")));
  }

  /**
   * The file name to MD5 listing of a package.
   */
  public static Route.Builder packageSnapshot() {
    return new Route.Builder().matcher(and(new ActionMatcher("GET"), new TokenMatcher(API_PATH + PACKAGE)));
  }

  /**
   * Any stored file of a recipe or a package; its name is in the file token.
   */
  public static Route.Builder assets() {
    // The dots are escaped, so only the exact file names match; for example "conanfileXpy" does
    // not.
    String file = "/{file:conan_export\\.tgz|conan_sources\\.tgz|conanfile\\.py|conanmanifest\\.txt|conaninfo\\.txt"
        + "|conan_package\\.tgz}";
    // HEAD matches as well as GET, and both go to the same handlers. The package form adds the
    // package id before the file name.
    return new Route.Builder().matcher(and(new ActionMatcher("GET", "HEAD"),
        or(new TokenMatcher(FILE_PATH + file), new TokenMatcher(FILE_PATH + PACKAGE + file))));
  }

  /**
   * The recipe form and the package form of an API path.
   */
  private static Route.Builder apiRoute(final String action, final String suffix) {
    // Tokens cannot contain a slash, so a package path never matches the recipe form and a recipe
    // path never matches the package form.
    Matcher paths = or(new TokenMatcher(API_PATH + suffix), new TokenMatcher(API_PATH + PACKAGE + suffix));
    return new Route.Builder().matcher(and(new ActionMatcher(action), paths));
  }

  private static Route.Builder fileRoute(final String action, final String filename) {
    String file = "/" + filename;
    Matcher paths = or(new TokenMatcher(FILE_PATH + file), new TokenMatcher(FILE_PATH + PACKAGE + file));
    return new Route.Builder().matcher(and(new ActionMatcher(action), paths));
  }
}
