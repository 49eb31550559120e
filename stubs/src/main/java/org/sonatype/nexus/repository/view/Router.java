// Stand-in for the host program's API: dispatches a request to the first route that matches it.
package org.sonatype.nexus.repository.view;

import java.util.ArrayList;
import java.util.List;

import org.sonatype.nexus.repository.Repository;

public class Router
{
  private final List<Route> routes;

  private final List<Handler> defaultHandlers;

  private Router(final List<Route> routes, final List<Handler> defaultHandlers) {
    this.routes = List.copyOf(routes);
    this.defaultHandlers = List.copyOf(defaultHandlers);
  }

  /**
   * Routes are tried in registration order, each with a fresh context; the first match runs its handlers.
   * When none matches, the default handlers serve the request.
   */
  public Response dispatch(final Repository repository, final Request request) throws Exception {
    for (Route route : routes) {
      Context context = new Context(repository, request);
      if (route.getMatcher().matches(context)) {
        return context.start(route.getHandlers());
      }
    }
    return new Context(repository, request).start(defaultHandlers);
  }

  public static class Builder
  {
    private final List<Route> routes = new ArrayList<>();

    private final List<Handler> defaultHandlers = new ArrayList<>();

    public Builder route(final Route route) {
      routes.add(route);
      return this;
    }

    public Builder defaultHandlers(final Handler... handlers) {
      defaultHandlers.clear();
      defaultHandlers.addAll(List.of(handlers));
      return this;
    }

    public Router create() {
      return new Router(routes, defaultHandlers);
    }
  }
}
