// Stand-in for the host program's API: a format's translation of replicated asset paths into request paths.
package org.sonatype.nexus.repository.replication;

import java.util.List;

import org.sonatype.nexus.repository.Repository;

public interface PullReplicationSupport
{
  List<String> translatePaths(Repository targetRepository, List<String> assetPaths);
}
