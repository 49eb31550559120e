/*
 * Registers a single GET route that answers the Conan client's ping with 200 OK and a capabilities
 * header, after the timing handler. The version passed to attach sets both the API prefixes the
 * path accepts and the value of the header. Each call to attach adds one more route to the given
 * builder.
 */
package com.telralix.nexus.repository.conan.internal.common;

import com.telralix.nexus.repository.conan.common.ConanVersion;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.sonatype.nexus.repository.http.HttpStatus;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Route;
import org.sonatype.nexus.repository.view.Router;
import org.sonatype.nexus.repository.view.Status;
import org.sonatype.nexus.repository.view.handlers.TimingHandler;
import org.sonatype.nexus.repository.view.matchers.ActionMatcher;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.springframework.stereotype.Component;

import static org.sonatype.nexus.repository.view.matchers.logic.LogicMatchers.and;

/**
 * Answers the Conan client's ping. A V2 repository names the revisions capability, which the Conan
 * 2 client requires, and answers the ping of both API versions.
 */
@Component
@Singleton
public class PingController
{
  public static final String CAPABILITIES_HEADER = "X-Conan-Server-Capabilities";

  public static final String REVISIONS_CAPABILITY = "revisions";

  private final TimingHandler timingHandler;

  @Inject
  public PingController(final TimingHandler timingHandler) {
    this.timingHandler = timingHandler;
  }

  public void attach(final Router.Builder builder, final ConanVersion version) {
    // V1 still sends the header, with an empty value. For example, V1 gives capabilities "" and
    // matches only /v1/ping. V2 gives "revisions" and matches both /v1/ping and /v2/ping.
    String capabilities = version == ConanVersion.V2 ? REVISIONS_CAPABILITY : "";
    String versions = version == ConanVersion.V2 ? "v1|v2" : "v1";
    // The only handler ahead of the answer is the timing handler. The answer sets a status and a
    // header but no payload.
    builder.route(new Route.Builder()
        .matcher(and(new ActionMatcher("GET"), new TokenMatcher("/{apiVersion:" + versions + "}/ping")))
        .handler(timingHandler)
        .handler(context -> new Response.Builder()
            .status(Status.success(HttpStatus.OK))
            .header(CAPABILITIES_HEADER, capabilities)
            .build())
        .create());
  }
}
