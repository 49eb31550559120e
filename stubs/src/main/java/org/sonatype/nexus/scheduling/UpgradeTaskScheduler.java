// Stand-in for the host program's API: schedules the tasks that upgrade steps ask for.
package org.sonatype.nexus.scheduling;

public interface UpgradeTaskScheduler
{
  /**
   * @throws IllegalArgumentException if no task descriptor has this type id
   */
  TaskConfiguration createTaskConfigurationInstance(String typeId);

  void schedule(TaskConfiguration configuration) throws Exception;
}
