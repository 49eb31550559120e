// Stand-in for the host program's API: tells whether a format may be used; every format is supported here.
package org.sonatype.nexus.common.app;

import org.springframework.stereotype.Component;

@Component
public class HighAvailabilitySupportChecker
{
  public boolean isSupported(final String format) {
    return true;
  }
}
