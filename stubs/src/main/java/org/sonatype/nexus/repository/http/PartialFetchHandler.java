// Stand-in for the host program's API: range-request handler of a route chain; the stand-in serves whole bodies.
package org.sonatype.nexus.repository.http;

import javax.annotation.Nonnull;

import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;

import org.springframework.stereotype.Component;

@Component
public class PartialFetchHandler
    implements Handler
{
  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    // Range headers are ignored in this stub, unlike the real handler, which serves byte ranges.
    return context.proceed();
  }
}
