// Stand-in for the host program's API: default browse order, plain folders first, then components, then assets.
package org.sonatype.nexus.repository.browse.node;

import java.util.Comparator;

public class DefaultBrowseNodeComparator
    implements BrowseNodeComparator
{
  private static final Comparator<BrowseNode> ORDER = Comparator
      .comparing(DefaultBrowseNodeComparator::getNodePriorityLevel)
      .thenComparing(BrowseNode::getName, String.CASE_INSENSITIVE_ORDER);

  /**
   * 0 for a plain folder, 1 for a component node, 2 for an asset node.
   */
  public static int getNodePriorityLevel(final BrowseNode node) {
    if (node.getAssetId() != null) {
      return 2;
    }
    return node.getComponentId() != null ? 1 : 0;
  }

  @Override
  public int compare(final BrowseNode o1, final BrowseNode o2) {
    return ORDER.compare(o1, o2);
  }
}
