// Stand-in for the host program's API: base class of facets, holding the repository they belong to.
package org.sonatype.nexus.repository;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.config.Configuration;

public abstract class FacetSupport
    extends ComponentSupport
    implements Facet
{
  private Repository repository;

  @Override
  public void attach(final Repository repository) throws Exception {
    this.repository = repository;
  }

  @Override
  public void validate(final Configuration configuration) throws Exception {
    doValidate(configuration);
  }

  protected void doValidate(final Configuration configuration) throws Exception {
    // nothing to check by default
  }

  @Override
  public void init() throws Exception {
    doInit(getRepository().getConfiguration());
  }

  protected void doInit(final Configuration configuration) throws Exception {
    // nothing to prepare by default
  }

  /**
   * Empty here; the host class runs a doStart hook.
   */
  @Override
  public void start() throws Exception {
    // nothing to start by default
  }

  @Override
  public void stop() throws Exception {
    // nothing to stop by default
  }

  protected Repository getRepository() {
    return repository;
  }

  protected <T extends Facet> T facet(final Class<T> type) {
    return repository.facet(type);
  }
}
