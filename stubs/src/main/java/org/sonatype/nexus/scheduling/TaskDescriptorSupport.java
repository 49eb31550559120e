// Stand-in for the host program's API: describes a task type: its id and its task class.
package org.sonatype.nexus.scheduling;

public class TaskDescriptorSupport
{
  private final String id;

  private final Class<? extends Task> type;

  public TaskDescriptorSupport(
      final String id,
      final Class<? extends Task> type,
      final String name,
      final boolean visible,
      final boolean exposed)
  {
    // This stub ignores name, visible and exposed; the Nexus descriptor keeps them.
    this.id = id;
    this.type = type;
  }

  public String getId() {
    return id;
  }

  public Class<? extends Task> getType() {
    return type;
  }
}
