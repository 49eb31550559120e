// Stand-in for the host program's API: base of recipes, which build a repository of one type and format.
package org.sonatype.nexus.repository;

import javax.annotation.Nonnull;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.http.HttpStatus;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Route;
import org.sonatype.nexus.repository.view.Router;
import org.sonatype.nexus.repository.view.Status;
import org.sonatype.nexus.repository.view.matchers.ActionMatcher;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

import static org.sonatype.nexus.repository.view.matchers.logic.LogicMatchers.and;
import static org.sonatype.nexus.repository.view.matchers.logic.LogicMatchers.or;

public abstract class RecipeSupport
    extends ComponentSupport
{
  private static final Handler BROWSE_UNSUPPORTED = context -> new Response.Builder()
      .status(Status.failure(HttpStatus.NOT_FOUND, "Browsing not supported"))
      .payload(new StringPayload(
          "Repository " + context.getRepository().getName() + " cannot be browsed over HTTP", "text/plain"))
      .build();

  private final Type type;

  private final Format format;

  protected RecipeSupport(final Type type, final Format format) {
    this.type = type;
    this.format = format;
  }

  public Type getType() {
    return type;
  }

  public Format getFormat() {
    return format;
  }

  /**
   * Attaches the repository's facets; the repository manager then validates, initialises and starts them.
   */
  public abstract void apply(@Nonnull Repository repository, Configuration configuration) throws Exception;

  /**
   * Answers a GET of a directory-style path ("/", ".../") or of an HTML index with 404 "Browsing not supported".
   */
  protected void addBrowseUnsupportedRoute(final Router.Builder builder) {
    builder.route(new Route.Builder()
        .matcher(and(new ActionMatcher("GET"),
            or(new TokenMatcher("{browse:.*/}"), new TokenMatcher("{browse:.*/index\\.html?}"))))
        .handler(BROWSE_UNSUPPORTED)
        .create());
  }
}
