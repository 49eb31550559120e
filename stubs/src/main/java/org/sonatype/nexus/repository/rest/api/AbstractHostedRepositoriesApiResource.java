// Stand-in for the host program's API: REST create/update of hosted repositories of one format.
package org.sonatype.nexus.repository.rest.api;

public abstract class AbstractHostedRepositoriesApiResource<T extends HostedRepositoryApiRequest>
    extends AbstractRepositoriesApiResource<T>
{
  public void setConfigurationConverter(final HostedRepositoryApiRequestToConfigurationConverter<T> configurationConverter) {
    setConverter(configurationConverter);
  }
}
