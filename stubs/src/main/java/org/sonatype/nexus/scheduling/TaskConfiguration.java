// Stand-in for the host program's API: the settings a task runs with; here only its type id.
package org.sonatype.nexus.scheduling;

public class TaskConfiguration
{
  private final String typeId;

  public TaskConfiguration(final String typeId) {
    this.typeId = typeId;
  }

  public String getTypeId() {
    return typeId;
  }
}
