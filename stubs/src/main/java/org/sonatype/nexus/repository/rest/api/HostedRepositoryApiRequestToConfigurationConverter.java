// Stand-in for the host program's API: turns a hosted repository request into a Configuration (recipe format-hosted).
package org.sonatype.nexus.repository.rest.api;

import org.sonatype.nexus.repository.config.Configuration;

public class HostedRepositoryApiRequestToConfigurationConverter<T extends HostedRepositoryApiRequest>
    extends AbstractRepositoryApiRequestToConfigurationConverter<T>
{
  /**
   * Adds the section "storage" (writePolicy).
   */
  @Override
  public Configuration convert(final T request) {
    Configuration configuration = super.convert(request);
    convertStorage(configuration, request.getStorage());
    return configuration;
  }
}
