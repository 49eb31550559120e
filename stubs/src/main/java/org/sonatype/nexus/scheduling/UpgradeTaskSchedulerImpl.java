// Stand-in for the host program's API: runs a scheduled upgrade task at once, taking the task bean of its descriptor.
package org.sonatype.nexus.scheduling;

import org.sonatype.goodies.common.ComponentSupport;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * schedule runs the task synchronously on the caller's thread, so any exception from the task
 * reaches the caller of schedule; either method throws IllegalArgumentException for an unknown
 * type id.
 */
@Component
public class UpgradeTaskSchedulerImpl
    extends ComponentSupport
    implements UpgradeTaskScheduler
{
  private final ObjectProvider<TaskDescriptorSupport> descriptors;

  private final ApplicationContext context;

  public UpgradeTaskSchedulerImpl(
      final ObjectProvider<TaskDescriptorSupport> descriptors,
      final ApplicationContext context)
  {
    this.descriptors = descriptors;
    this.context = context;
  }

  @Override
  public TaskConfiguration createTaskConfigurationInstance(final String typeId) {
    return new TaskConfiguration(descriptor(typeId).getId());
  }

  @Override
  public void schedule(final TaskConfiguration configuration) throws Exception {
    Task task = context.getBean(descriptor(configuration.getTypeId()).getType());
    task.configure(configuration);
    task.call();
  }

  private TaskDescriptorSupport descriptor(final String typeId) {
    return descriptors.stream()
        .filter(d -> d.getId().equals(typeId))
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException("No task type " + typeId));
  }
}
