/*
 * Answers a request for a recipe's latest package binaries by making two internal requests against
 * the same repository. getLatest builds the latest-revision path from the tokens matched for the
 * current request, dispatches it and parses the JSON body as a RevisionInfo. get then builds the
 * search path for that recipe revision and returns whatever that dispatch answers. Both requests
 * go back through the repository's own view, so each is served by whichever route matches its
 * path, with that route's full handler chain.
 */
package com.telralix.repository.conan.internal.group;

import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.databind.json.JsonMapper;
import com.telralix.repository.conan.internal.model.revisions.RevisionInfo;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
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
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher.State;

/**
 * A group handler for the latest package binaries.
 * The latest recipe revision is requested from this repository first,
 * then the binary search is requested for that revision
 */
@Named
@Singleton
public class LatestPackageBinariesMergingGroupHandler
        extends ComponentSupport
        implements Handler
{
  private static final String PATH_RECIPE_SEARCH = "/v2/conans/{name}/{version}/{username}/{channel}/revisions/{recipe_revision}/search";

  private static final String PATH_LATEST_REVISION = "/v2/conans/{name}/{version}/{username}/{channel}/latest";

  private final JsonMapper mapper;

  @Inject
  public LatestPackageBinariesMergingGroupHandler(final JsonMapper mapper) {
    this.mapper = checkNotNull(mapper);
  }

  @Override
  public Response handle(final Context context) throws Exception {
    RevisionInfo latest = getLatest(context);
    // Null covers any non-200 answer to the latest-revision request, so the client sees 404
    // whatever status was returned internally.
    if (latest == null) {
      log.debug("Unable to determine latest revision");
      return HttpResponses.notFound();
    }
    log.debug("Found latest revision {}", latest.getRevision());
    return get(context, latest.getRevision());
  }

  private Response get(final Context context, final String revision) throws Exception {
    State state = context.getAttributes().require(State.class);
    // Tokens are copied into a new map so that adding recipe_revision leaves the matcher state in
    // the context unchanged. Example: name=foo, version=1.0, username=_, channel=_ and revision
    // abc build /v2/conans/foo/1.0/_/_/revisions/abc/search.
    Map<String, String> fields = new HashMap<>(state.getTokens());
    fields.put("recipe_revision", revision);
    String path = UriBuilder.fromPath(PATH_RECIPE_SEARCH).buildFromMap(fields).toString();
    return dispatch(context, path);
  }

  private RevisionInfo getLatest(final Context context) throws Exception {
    State state = context.getAttributes().require(State.class);
    // buildFromMap fails with IllegalArgumentException if name, version, username or channel is
    // missing from the tokens.
    String path = UriBuilder.fromPath(PATH_LATEST_REVISION).buildFromMap(state.getTokens()).toString();
    Response response = dispatch(context, path);
    if (response.getStatus().getCode() != HttpStatus.OK) {
      log.debug("Found non-200 status for path {} in {}", path, response);
      return null;
    }
    try (InputStream in = response.getPayload().openInputStream()) {
      return mapper.readValue(in, RevisionInfo.class);
    }
  }

  private Response dispatch(Context context, final String path) throws Exception {
    Request original = context.getRequest();
    Repository repository = context.getRepository();

    log.debug("Internal request for {} in {}", path, repository);

    // Only the action, the new path and the original headers are copied; the original request's
    // query parameters, payload and attributes are not.
    Request request = new Request.Builder()
            .action(original.getAction())
            .path(path)
            .headers(original.getHeaders())
            .build();

    return repository.facet(ViewFacet.class).dispatch(request);
  }

}
