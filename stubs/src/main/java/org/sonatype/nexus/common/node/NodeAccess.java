// Stand-in for the host program's API: facts about this node; clustered per setting nexus.datastore.clustered.enabled.
package org.sonatype.nexus.common.node;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class NodeAccess
{
  private final boolean clustered;

  public NodeAccess(@Value("${nexus.datastore.clustered.enabled:false}") final boolean clustered) {
    this.clustered = clustered;
  }

  public boolean isClustered() {
    return clustered;
  }
}
