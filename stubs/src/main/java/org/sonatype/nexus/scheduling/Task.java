// Stand-in for the host program's API: a unit of background work run with a configuration.
package org.sonatype.nexus.scheduling;

public interface Task
{
  void configure(TaskConfiguration configuration);

  String getMessage();

  Object call() throws Exception;
}
