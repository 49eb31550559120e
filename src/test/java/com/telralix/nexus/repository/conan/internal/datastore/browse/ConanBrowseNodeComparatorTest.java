/*
 * Sorts a mix of browse nodes with the comparator bean of the running host and checks the order.
 * Folders come first, with versions compared numerically, then components newest first, then
 * assets.
 */
package com.telralix.nexus.repository.conan.internal.datastore.browse;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.repository.browse.node.BrowseNode;

import static com.telralix.nexus.repository.conan.ConanHost.launcher;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ConanBrowseNodeComparatorTest
{
  /**
   * Builds a node stub. A node with both ids null acts as a folder, one with a component id as a
   * component, one with an asset id as an asset. The day offset spaces out their last-updated
   * times.
   */
  private static BrowseNode node(final String name, final Integer componentId, final Integer assetId, final int day) {
    return new BrowseNode()
    {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public Integer getComponentId() {
        return componentId;
      }

      @Override
      public Integer getAssetId() {
        return assetId;
      }

      @Override
      public OffsetDateTime getLastUpdated() {
        return OffsetDateTime.parse("2026-01-01T00:00:00Z").plusDays(day);
      }
    };
  }

  @Test
  void foldersByVersionThenComponentsNewestFirstThenAssets() throws Exception {
    List<BrowseNode> nodes = new ArrayList<>(List.of(
        node("conanfile.py", null, 7, 9),
        node("1.10", null, null, 0),
        node("old", 1, null, 1),
        node("new", 2, null, 5),
        node("1.9", null, null, 0)));

    nodes.sort(launcher().getContext().getBean(ConanBrowseNodeComparator.class));

    // 1.9 sorts before 1.10, so versions are not compared as plain text. new (day 5) comes before
    // old (day 1). The asset comes last despite its newest day (9).
    assertEquals(List.of("1.9", "1.10", "new", "old", "conanfile.py"),
        nodes.stream().map(BrowseNode::getName).collect(Collectors.toList()));
  }
}
