// Stand-in for the host program's API: turns bad-request failures of the rest of a route chain into 400 responses.
package org.sonatype.nexus.repository.view.handlers;

import javax.annotation.Nonnull;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.BadRequestException;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;

import org.springframework.stereotype.Component;

/**
 * Other failures propagate; the HTTP front answers them with 500.
 */
@Component
public class ExceptionHandler
    extends ComponentSupport
    implements Handler
{
  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    try {
      return context.proceed();
    }
    catch (BadRequestException | IllegalArgumentException e) {
      log.debug("Bad request {}: {}", context.getRequest(), e.toString());
      return HttpResponses.badRequest(e.getMessage());
    }
  }
}
