// Stand-in for the host program's API: the database ids behind stored components and assets.
package org.sonatype.nexus.repository.content.store;

import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.Component;

public final class InternalIds
{
  private InternalIds() {
  }

  public static int internalComponentId(final Component component) {
    return ((ComponentData) component).componentId;
  }

  public static int internalAssetId(final Asset asset) {
    return ((AssetData) asset).assetId;
  }
}
