/*
 * Answers a package search that has no known recipe revision by making two internal requests
 * through this repository's own view. First it dispatches a request to the latest-revision path,
 * built from the route's matched tokens, and parses the body as a RevisionInfo. Then it dispatches
 * a second request to the revision-specific search path with that revision filled in, and returns
 * that response as it is. Both requests copy the incoming action and headers and read the same
 * TokenMatcher.State, so the route that calls this handler must have stored that state in the
 * context attributes.
 */
package com.telralix.nexus.repository.conan.internal.group;

import com.fasterxml.jackson.databind.json.JsonMapper;
import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.internal.model.revisions.RevisionInfo;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.UriBuilder;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.http.HttpStatus;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.ViewFacet;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.springframework.stereotype.Component;

/**
 * A {@link Handler} that resolves the latest revision of a Conan recipe and then returns the package search
 * results for that revision.
 */
@Component
@Singleton
public class LatestPackageBinariesMergingGroupHandler
    extends ComponentSupport
    implements Handler
{
  /**
   * Each placeholder must have a value in the map passed to buildFromMap, or JAX-RS throws
   * IllegalArgumentException. Here that means the route tokens plus the recipe_revision that get
   * adds.
   */
  private static final String PATH_RECIPE_SEARCH =
      "/v2/conans/{name}/{version}/{username}/{channel}/revisions/{recipe_revision}/search";

  /**
   * Filled only from the route tokens, so name, version, username and channel must all have been
   * captured by the matcher.
   */
  private static final String PATH_LATEST_REVISION =
      "/v2/conans/{name}/{version}/{username}/{channel}/latest";

  private final JsonMapper mapper;

  @Inject
  public LatestPackageBinariesMergingGroupHandler(final JsonMapper mapper) {
    this.mapper = Preconditions.checkNotNull(mapper);
  }

  @Override
  public Response handle(final Context context) throws Exception {
    RevisionInfo latest = getLatest(context);

    // Null means only that the latest-revision request did not answer 200. A 200 whose body cannot
    // be parsed throws out of getLatest and never reaches this check.
    if (latest == null) {
      log.debug("Unable to determine latest revision");
      return HttpResponses.notFound();
    }

    log.debug("Found latest revision {}", latest.getRevision());
    return get(context, latest.getRevision());
  }

  /**
   * Dispatches the package search request for a given recipe revision.
   */
  private Response get(Context context, String recipeRevision) throws Exception {
    //@formatter:off
    TokenMatcher.State state = context.getAttributes().require(TokenMatcher.State.class);

    // Works on a copy, so the put below changes only this map and not the one returned by the
    // state.
    Map<String, String> params = new HashMap<>(state.getTokens());
    // Replaces any recipe_revision the route may have captured. For example, tokens name=zlib,
    // version=1.2.13, username=_, channel=_ plus recipe_revision=abc build
    // /v2/conans/zlib/1.2.13/_/_/revisions/abc/search.
    params.put("recipe_revision", recipeRevision);

    String path = UriBuilder.fromPath(PATH_RECIPE_SEARCH).buildFromMap(params).toString();
    //@formatter:on

    return dispatch(context, path);
  }

  /**
   * Returns null for a non-200 answer and otherwise the parsed body, so the caller can tell "not
   * found" apart from a failure.
   */
  private RevisionInfo getLatest(final Context context) throws Exception {
    //@formatter:off
    TokenMatcher.State state = context.getAttributes().require(TokenMatcher.State.class);

    String path = UriBuilder.fromPath(PATH_LATEST_REVISION).buildFromMap(state.getTokens()).toString();
    //@formatter:on

    Response response = dispatch(context, path);

    // Only an exact 200 counts. Any other code, including other 2xx codes, is treated as "no
    // latest revision".
    if (response.getStatus().getCode() != HttpStatus.OK) {
      log.debug("Found non-200 status for path {} in {}", path, response);
      return null;
    }

    // Try-with-resources closes the payload stream even if parsing fails. Parse errors propagate
    // as IOException out of handle.
    try (InputStream is = response.getPayload().openInputStream()) {
      return mapper.readValue(is, RevisionInfo.class);
    }
  }

  /**
   * The new request sets only the original action, the new path and the original headers. It then
   * goes through the repository's ViewFacet, so it is routed again from the start like an external
   * call.
   */
  private Response dispatch(final Context context, final String relativePath) throws Exception {
    Request request = context.getRequest();
    Repository repository = context.getRepository();
    log.debug("Internal request for {} in {}", relativePath, repository);
    //@formatter:off
    Request internalRequest = new Request.Builder()
        .action(request.getAction())
        .path(relativePath)
        .headers(request.getHeaders())
        .build();
    //@formatter:on
    return repository.facet(ViewFacet.class).dispatch(internalRequest);
  }
}
