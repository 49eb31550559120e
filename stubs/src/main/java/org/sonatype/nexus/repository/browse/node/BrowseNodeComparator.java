// Stand-in for the host program's API: orders the children of a browse node.
package org.sonatype.nexus.repository.browse.node;

import java.util.Comparator;

public interface BrowseNodeComparator
    extends Comparator<BrowseNode>
{
}
