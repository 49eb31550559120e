// Stand-in for the host program's API: high-availability check of a route chain; the stand-in runs one node, so it proceeds.
package org.sonatype.nexus.repository.view.handlers;

import javax.annotation.Nonnull;

import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;

import org.springframework.stereotype.Component;

@Component
public class FormatHighAvailabilitySupportHandler
    implements Handler
{
  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    return context.proceed();
  }
}
