package com.telralix.nexus.repository.conan.rest;

import com.telralix.nexus.repository.conan.api.ConanHostedRepositoryApiRequest;

import io.swagger.annotations.Api;

import org.sonatype.nexus.repository.rest.api.AbstractHostedRepositoriesApiResource;
import org.sonatype.nexus.repository.rest.api.HostedRepositoryApiRequestToConfigurationConverter;

/**
 * Conan hosted repository REST API resource. Creation and update are the inherited
 * hosted-repository endpoints; a request becomes a "conan-hosted" configuration.
 */
@Api("Repository Management")
public abstract class ConanHostedRepositoriesApiResource
    extends AbstractHostedRepositoriesApiResource<ConanHostedRepositoryApiRequest>
{
  /**
   * Every subclass gets the generic hosted converter here. A subclass that needs another one must
   * set it after this call.
   */
  protected ConanHostedRepositoriesApiResource() {
    setConfigurationConverter(new HostedRepositoryApiRequestToConfigurationConverter<>());
  }
}
