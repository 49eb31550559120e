// Stand-in for the host program's API: handlers that answer with a fixed HTTP outcome (router defaults).
package org.sonatype.nexus.repository.http;

import org.sonatype.nexus.repository.view.Handler;

public final class HttpHandlers
{
  private HttpHandlers() {
  }

  public static Handler notFound() {
    return context -> HttpResponses.notFound();
  }

  public static Handler badRequest() {
    return context -> HttpResponses.badRequest(null);
  }
}
