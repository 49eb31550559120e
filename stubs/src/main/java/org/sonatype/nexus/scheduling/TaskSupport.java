// Stand-in for the host program's API: base class of tasks; call() runs execute().
package org.sonatype.nexus.scheduling;

import org.sonatype.goodies.common.ComponentSupport;

public abstract class TaskSupport
    extends ComponentSupport
    implements Task
{
  private TaskConfiguration configuration;

  @Override
  public void configure(final TaskConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public Object call() throws Exception {
    log.info("Task {}: {}", configuration == null ? getClass().getSimpleName() : configuration.getTypeId(), getMessage());
    return execute();
  }

  protected abstract Object execute() throws Exception;
}
