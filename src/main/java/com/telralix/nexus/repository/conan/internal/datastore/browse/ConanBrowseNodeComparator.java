/*
 * Orders repository browse-tree nodes for display. Nodes are compared first by the default
 * priority level, then, when both nodes carry a component id, by last-updated time with the newest
 * first, and finally by name using version ordering.
 */
package com.telralix.nexus.repository.conan.internal.datastore.browse;

import java.time.OffsetDateTime;
import java.util.Comparator;
import java.util.Objects;

import org.sonatype.nexus.common.app.VersionComparator;
import org.sonatype.nexus.repository.browse.node.BrowseNode;
import org.sonatype.nexus.repository.browse.node.BrowseNodeComparator;
import org.sonatype.nexus.repository.browse.node.DefaultBrowseNodeComparator;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Qualifier("conan")
@Scope("prototype")
public class ConanBrowseNodeComparator
    implements BrowseNodeComparator
{
  public static final String NAME = "default";

  /**
   * The three keys are applied in order, and each is used only when the ones before it tie. For
   * example, two component nodes of equal priority updated at different times sort by time even if
   * their names would order the other way. A pair where either node lacks a component id falls
   * straight through to the name comparison.
   */
  private final Comparator<BrowseNode> underlyingComparator = Comparator
      .comparing(DefaultBrowseNodeComparator::getNodePriorityLevel)
      .thenComparing(ConanBrowseNodeComparator::compareIfComponents)
      .thenComparing(BrowseNode::getName, VersionComparator.INSTANCE);

  @Override
  public int compare(BrowseNode o1, BrowseNode o2) {
    return underlyingComparator.compare(o1, o2);
  }

  /**
   * This returns 0 unless both nodes have a component id, so folder and asset nodes are never
   * ordered by timestamp.
   */
  private static int compareIfComponents(final BrowseNode o1, final BrowseNode o2) {
    return Objects.nonNull(o1.getComponentId()) && Objects.nonNull(o2.getComponentId())
        ? OffsetDateTime.timeLineOrder().reversed().compare(o1.getLastUpdated(), o2.getLastUpdated())
        : 0;
  }
}
