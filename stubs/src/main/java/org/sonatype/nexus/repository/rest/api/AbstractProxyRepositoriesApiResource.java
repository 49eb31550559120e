// Stand-in for the host program's API: REST create/update of proxy repositories of one format.
package org.sonatype.nexus.repository.rest.api;

public abstract class AbstractProxyRepositoriesApiResource<T extends ProxyRepositoryApiRequest>
    extends AbstractRepositoriesApiResource<T>
{
  public void setConfigurationConverter(final ProxyRepositoryApiRequestToConfigurationConverter<T> configurationConverter) {
    setConverter(configurationConverter);
  }
}
