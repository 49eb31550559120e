// Stand-in for the host program's API: one request's passage through the handlers of the route it matched.
package org.sonatype.nexus.repository.view;

import java.util.Iterator;
import java.util.List;

import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.repository.Repository;

public class Context
{
  private final Repository repository;

  private final Request request;

  private final AttributesMap attributes = new AttributesMap();

  private Iterator<Handler> handlers;

  public Context(final Repository repository, final Request request) {
    this.repository = repository;
    this.request = request;
  }

  public Repository getRepository() {
    return repository;
  }

  public Request getRequest() {
    return request;
  }

  public AttributesMap getAttributes() {
    return attributes;
  }

  /**
   * Starts the chain: the first handler runs, and each handler's {@link #proceed()} runs the next.
   */
  public Response start(final List<Handler> chain) throws Exception {
    this.handlers = chain.iterator();
    return proceed();
  }

  public Response proceed() throws Exception {
    if (!handlers.hasNext()) {
      throw new IllegalStateException("No handler left to proceed to for " + request);
    }
    return handlers.next().handle(this);
  }
}
