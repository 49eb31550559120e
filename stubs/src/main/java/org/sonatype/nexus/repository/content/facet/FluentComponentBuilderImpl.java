// Stand-in for the host program's API: finds or creates the component with one namespace, name and version.
package org.sonatype.nexus.repository.content.facet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.content.fluent.FluentComponentBuilder;
import org.sonatype.nexus.repository.content.store.ComponentData;
import org.sonatype.nexus.repository.content.store.ComponentStore;

/**
 * A null namespace or version counts as "". Without a normalized version the version normalizer gives one.
 */
class FluentComponentBuilderImpl
    implements FluentComponentBuilder
{
  private final ContentFacetSupport facet;

  private final String name;

  private final Map<String, Object> attributes = new LinkedHashMap<>();

  private String namespace = "";

  private String version = "";

  private String normalizedVersion;

  FluentComponentBuilderImpl(final ContentFacetSupport facet, final String name) {
    this.facet = facet;
    this.name = name;
  }

  @Override
  public FluentComponentBuilder namespace(final String namespace) {
    this.namespace = namespace == null ? "" : namespace;
    return this;
  }

  @Override
  public FluentComponentBuilder version(final String version) {
    this.version = version == null ? "" : version;
    return this;
  }

  @Override
  public FluentComponentBuilder normalizedVersion(final String normalizedVersion) {
    this.normalizedVersion = normalizedVersion;
    return this;
  }

  @Override
  public FluentComponentBuilder attributes(final String key, final Object value) {
    attributes.put(key, value);
    return this;
  }

  @Override
  public Optional<FluentComponent> find() {
    return facet.stores().componentStore.readCoordinate(facet.contentRepositoryId(), namespace, name, version)
        .map(component -> new FluentComponentImpl(facet, component));
  }

  /**
   * An existing component is returned unchanged; a new one gets the builder's attributes.
   */
  @Override
  public FluentComponent getOrCreate() {
    ComponentStore<?> componentStore = facet.stores().componentStore;
    int repositoryId = facet.contentRepositoryId();
    ComponentData component = componentStore.transact(() ->
        componentStore.readCoordinate(repositoryId, namespace, name, version).orElseGet(() -> {
          ComponentData created = new ComponentData();
          created.repositoryId = repositoryId;
          created.namespace = namespace;
          created.name = name;
          created.version = version;
          created.normalizedVersion = normalizedVersion != null
              ? normalizedVersion
              : facet.versionNormalizerService().getNormalizedVersionByFormat(version, facet.repository().getFormat());
          created.attributes.putAll(attributes);
          created.created = ContentFacetSupport.now();
          created.lastUpdated = created.created;
          componentStore.createComponent(created);
          return componentStore.readComponent(created.componentId).orElseThrow();
        }));
    return new FluentComponentImpl(facet, component);
  }
}
