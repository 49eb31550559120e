// Stand-in for the host program's API: logs how long the rest of a route chain took.
package org.sonatype.nexus.repository.view.handlers;

import javax.annotation.Nonnull;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;

import org.springframework.stereotype.Component;

@Component
public class TimingHandler
    extends ComponentSupport
    implements Handler
{
  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    long start = System.nanoTime();
    try {
      return context.proceed();
    }
    finally {
      log.debug("{} took {} ms", context.getRequest(), (System.nanoTime() - start) / 1_000_000);
    }
  }
}
