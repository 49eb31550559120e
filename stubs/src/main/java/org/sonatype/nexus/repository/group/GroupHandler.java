// Stand-in for the host program's API: serves a group request from the first member that answers it.
package org.sonatype.nexus.repository.group;

import java.util.List;

import javax.annotation.Nonnull;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.http.HttpStatus;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Status;
import org.sonatype.nexus.repository.view.ViewFacet;

/**
 * The "default" group handler bean is declared in the host's configuration class, not here, so that
 * subclasses do not inherit its qualifier.
 */
public class GroupHandler
    extends ComponentSupport
    implements Handler
{
  /**
   * Dispatches the request to each member's view in order; the first 2xx response wins, else 404.
   */
  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    for (Repository member : members(context)) {
      Response response = dispatch(member, context);
      if (isSuccessful(response)) {
        return response;
      }
    }
    return notFound();
  }

  protected List<Repository> members(final Context context) {
    return context.getRepository().facet(GroupFacet.class).members();
  }

  protected Response dispatch(final Repository member, final Context context) throws Exception {
    log.debug("Dispatching {} to member {}", context.getRequest(), member);
    return member.facet(ViewFacet.class).dispatch(context.getRequest());
  }

  protected static boolean isSuccessful(final Response response) {
    int code = response.getStatus().getCode();
    return code >= 200 && code < 300;
  }

  protected static Response ok(final Payload payload) {
    return new Response.Builder().status(Status.success(HttpStatus.OK)).payload(payload).build();
  }

  protected static Response notFound() {
    return new Response.Builder().status(Status.failure(HttpStatus.NOT_FOUND, "Not found in any group member")).build();
  }
}
