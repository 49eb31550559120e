// Stand-in for the host program's API: one node of a repository's browse tree.
package org.sonatype.nexus.repository.browse.node;

import java.time.OffsetDateTime;

import javax.annotation.Nullable;

public interface BrowseNode
{
  String getName();

  /**
   * Set on a node that stands for a component.
   */
  @Nullable
  Integer getComponentId();

  /**
   * Set on a node that stands for an asset.
   */
  @Nullable
  Integer getAssetId();

  OffsetDateTime getLastUpdated();
}
