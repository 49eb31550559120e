// Stand-in for the host program's API: a repository holding its facets in attach order.
package org.sonatype.nexus.repository.manager.internal;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.config.Configuration;

public class RepositoryImpl
    implements Repository
{
  private final Type type;

  private final Format format;

  private final Configuration configuration;

  private final String url;

  private final List<Facet> facets = new CopyOnWriteArrayList<>();

  public RepositoryImpl(final Type type, final Format format, final Configuration configuration, final String url) {
    this.type = type;
    this.format = format;
    this.configuration = configuration;
    this.url = url;
  }

  @Override
  public String getName() {
    return configuration.getRepositoryName();
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public Type getType() {
    return type;
  }

  @Override
  public Format getFormat() {
    return format;
  }

  @Override
  public Configuration getConfiguration() {
    return configuration;
  }

  @Override
  public <T extends Facet> T facet(final Class<T> type) {
    // A missing facet throws IllegalStateException in this stub, while the host's repository
    // throws its MissingFacetException.
    return optionalFacet(type).orElseThrow(
        () -> new IllegalStateException("Repository " + getName() + " has no facet " + type.getName()));
  }

  @Override
  public <T extends Facet> Optional<T> optionalFacet(final Class<T> type) {
    return facets.stream().filter(type::isInstance).map(type::cast).findFirst();
  }

  @Override
  public void attach(final Facet facet) throws Exception {
    facet.attach(this);
    facets.add(facet);
  }

  List<Facet> facets() {
    return facets;
  }

  @Override
  public String toString() {
    return getName();
  }
}
