// Stand-in for the host program's API: the priority levels of the default browse order.
package org.sonatype.nexus.repository.browse.node;

public class DefaultBrowseNodeComparator
{
  /**
   * 0 for a plain folder, 1 for a component node, 2 for an asset node.
   */
  public static int getNodePriorityLevel(final BrowseNode node) {
    if (node.getAssetId() != null) {
      return 2;
    }
    return node.getComponentId() != null ? 1 : 0;
  }
}
