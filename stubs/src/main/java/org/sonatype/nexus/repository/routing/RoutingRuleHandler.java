// Stand-in for the host program's API: routing-rule check of a route chain; the stand-in has no rules, so it proceeds.
package org.sonatype.nexus.repository.routing;

import javax.annotation.Nonnull;

import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;

import org.springframework.stereotype.Component;

@Component
public class RoutingRuleHandler
    implements Handler
{
  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    // The real handler answers 403 for blocked paths.
    return context.proceed();
  }
}
