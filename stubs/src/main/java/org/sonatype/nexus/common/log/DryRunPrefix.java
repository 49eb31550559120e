// Stand-in for the host program's API: the log prefix of tasks run as a dry run.
package org.sonatype.nexus.common.log;

import org.springframework.stereotype.Component;

@Component
public class DryRunPrefix
{
  public String get() {
    return "[dry run] ";
  }
}
