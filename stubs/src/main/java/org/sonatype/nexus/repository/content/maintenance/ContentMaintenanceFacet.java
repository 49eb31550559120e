// Stand-in for the host program's API: deletes content of a repository.
package org.sonatype.nexus.repository.content.maintenance;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.Component;

@Facet.Exposed
public interface ContentMaintenanceFacet
    extends Facet
{
  /**
   * Deletes the asset and its blob; false when it was already gone.
   */
  boolean deleteAsset(Asset asset);

  /**
   * Deletes the component with its assets; false when it was already gone.
   */
  boolean deleteComponent(Component component);
}
