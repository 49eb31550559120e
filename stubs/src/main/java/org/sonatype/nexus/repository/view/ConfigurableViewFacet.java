// Stand-in for the host program's API: a view facet that dispatches through the router a recipe configured.
package org.sonatype.nexus.repository.view;

import org.sonatype.nexus.repository.FacetSupport;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

@Component
@Scope("prototype")
public class ConfigurableViewFacet
    extends FacetSupport
    implements ViewFacet
{
  private Router router;

  public void configure(final Router router) {
    this.router = checkNotNull(router);
  }

  @Override
  public Response dispatch(final Request request) throws Exception {
    checkState(router != null, "View of repository %s is not configured", getRepository().getName());
    return router.dispatch(getRepository(), request);
  }
}
