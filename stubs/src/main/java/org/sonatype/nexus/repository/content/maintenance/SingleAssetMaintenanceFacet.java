// Stand-in for the host program's API: deletes assets and components through the repository's content facet.
package org.sonatype.nexus.repository.content.maintenance;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.springframework.context.annotation.Scope;

@org.springframework.stereotype.Component
@Scope("prototype")
public class SingleAssetMaintenanceFacet
    extends FacetSupport
    implements ContentMaintenanceFacet
{
  @Override
  public boolean deleteAsset(final Asset asset) {
    return facet(ContentFacet.class).assets().path(asset.path()).find()
        .map(FluentAsset::delete)
        .orElse(false);
  }

  @Override
  public boolean deleteComponent(final Component component) {
    return facet(ContentFacet.class).components()
        .name(component.name())
        .namespace(component.namespace())
        .version(component.version())
        .find()
        .map(FluentComponent::delete)
        .orElse(false);
  }
}
