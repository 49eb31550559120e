/*
 * Attaches the two Conan user routes for one API version. Each is a GET whose path starts with the
 * lower-cased version name. Both routes run the same chain: timing, then security, then exception
 * handling, then a delegate. The delegate looks up the repository's ConanTokenFacet for each
 * request and calls login for authenticate or user for check_credentials.
 */
package com.telralix.nexus.repository.conan.internal.datastore;

import java.util.Locale;

import com.telralix.nexus.repository.conan.common.ConanVersion;
import com.telralix.nexus.repository.conan.internal.security.token.ConanTokenFacet;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.sonatype.nexus.repository.security.SecurityHandler;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Route;
import org.sonatype.nexus.repository.view.Router;
import org.sonatype.nexus.repository.view.handlers.ExceptionHandler;
import org.sonatype.nexus.repository.view.handlers.TimingHandler;
import org.sonatype.nexus.repository.view.matchers.ActionMatcher;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.springframework.stereotype.Component;

import static org.sonatype.nexus.repository.view.matchers.logic.LogicMatchers.and;

/**
 * The Conan client's user routes of one API version: authenticate hands out a token for the
 * user's credentials, check_credentials names the user a token belongs to.
 */
@Component
@Singleton
public class UserController
{
  private final TimingHandler timingHandler;

  private final SecurityHandler securityHandler;

  private final ExceptionHandler exceptionHandler;

  @Inject
  public UserController(
      final TimingHandler timingHandler,
      final SecurityHandler securityHandler,
      final ExceptionHandler exceptionHandler)
  {
    this.timingHandler = timingHandler;
    this.securityHandler = securityHandler;
    this.exceptionHandler = exceptionHandler;
  }

  public void attach(final Router.Builder builder, final ConanVersion version) {
    // Locale.ENGLISH keeps the lower-casing independent of the server's default locale. For
    // example, V2 gives "/v2/users/", so the routes are /v2/users/authenticate and
    // /v2/users/check_credentials.
    String prefix = "/" + version.name().toLowerCase(Locale.ENGLISH) + "/users/";
    createRoute(builder, prefix + "authenticate", context -> tokenFacet(context).login(context));
    createRoute(builder, prefix + "check_credentials", context -> tokenFacet(context).user(context));
  }

  private void createRoute(final Router.Builder builder, final String path, final Handler handler) {
    // Handlers run in the order they are added. The security handler therefore acts on the request
    // before the token facet is reached, and the exception handler sits ahead of the delegate, so
    // anything the delegate throws passes through it.
    builder.route(new Route.Builder()
        .matcher(and(new ActionMatcher("GET"), new TokenMatcher(path)))
        .handler(timingHandler)
        .handler(securityHandler)
        .handler(exceptionHandler)
        .handler(handler)
        .create());
  }

  /**
   * The facet is resolved from the request's repository each time, not stored. This lets the one
   * singleton controller serve every repository that attaches these routes.
   */
  private static ConanTokenFacet tokenFacet(final Context context) {
    return context.getRepository().facet(ConanTokenFacet.class);
  }
}
