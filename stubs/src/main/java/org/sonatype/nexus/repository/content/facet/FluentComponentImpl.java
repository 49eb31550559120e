// Stand-in for the host program's API: a stored component with its assets, attribute changes and delete.
package org.sonatype.nexus.repository.content.facet;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.sonatype.nexus.repository.content.AttributeOperation;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.content.store.ComponentData;

class FluentComponentImpl
    extends ComponentData
    implements FluentComponent
{
  private final ContentFacetSupport facet;

  FluentComponentImpl(final ContentFacetSupport facet, final ComponentData component) {
    super(component);
    this.facet = facet;
  }

  @Override
  public Collection<FluentAsset> assets() {
    return facet.stores().assetStore.browseComponentAssets(repositoryId, componentId).stream()
        .map(asset -> new FluentAssetImpl(facet, asset))
        .collect(Collectors.toList());
  }

  @Override
  @SuppressWarnings("unchecked")
  public FluentComponent attributes(final AttributeOperation operation, final String key, final Object value) {
    Object existing = attributes().get(key);
    Object merged = value;
    // Only OVERLAY of two maps merges here; every other operation, including REMOVE, APPEND and
    // PREPEND of the host API, just sets the value under the key.
    if (operation == AttributeOperation.OVERLAY && existing instanceof Map && value instanceof Map) {
      Map<String, Object> overlay = new LinkedHashMap<>((Map<String, Object>) existing);
      overlay.putAll((Map<String, Object>) value);
      merged = overlay;
    }
    attributes().set(key, merged);
    lastUpdated = ContentFacetSupport.now();
    facet.stores().componentStore.updateComponentAttributes(this);
    return this;
  }

  @Override
  public boolean delete() {
    return facet.stores().componentStore.transact(() -> {
      List<FluentAsset> assets = List.copyOf(assets());
      assets.forEach(FluentAsset::delete);
      return facet.stores().componentStore.deleteComponent(componentId);
    });
  }
}
