// Stand-in for the host program's API: a matcher and the chain of handlers that serve what it matches.
package org.sonatype.nexus.repository.view;

import java.util.ArrayList;
import java.util.List;

import static com.google.common.base.Preconditions.checkNotNull;

public class Route
{
  private final Matcher matcher;

  private final List<Handler> handlers;

  private Route(final Matcher matcher, final List<Handler> handlers) {
    this.matcher = checkNotNull(matcher);
    this.handlers = List.copyOf(handlers);
  }

  public Matcher getMatcher() {
    return matcher;
  }

  public List<Handler> getHandlers() {
    return handlers;
  }

  public static class Builder
  {
    private Matcher matcher;

    private final List<Handler> handlers = new ArrayList<>();

    public Builder matcher(final Matcher matcher) {
      this.matcher = matcher;
      return this;
    }

    public Builder handler(final Handler handler) {
      handlers.add(checkNotNull(handler));
      return this;
    }

    public Route create() {
      return new Route(matcher, handlers);
    }
  }
}
