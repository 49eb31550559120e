// Stand-in for the host program's API: contributes entries to the state the UI reads.
package org.sonatype.nexus.rapture;

import java.util.Map;

import javax.annotation.Nullable;

public interface StateContributor
{
  @Nullable
  Map<String, Object> getState();
}
