/*
 * Mounts the Conan proxy API at its version 1 path. It passes the feature service to the shared
 * base resource and injects the Conan converter.
 */
package com.telralix.nexus.repository.conan.rest;

import com.telralix.nexus.repository.conan.ConanV2LicenseFeatureControlService;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import javax.ws.rs.Path;

import org.springframework.stereotype.Component;

/**
 * Conan proxy repository REST API resource.
 */
@Component
@Singleton
@Path("/v1/repositories/conan/proxy")
public class ConanProxyRepositoriesApiResourceV1
    extends ConanProxyRepositoriesApiResource
{
  @Inject
  public ConanProxyRepositoriesApiResourceV1(final ConanV2LicenseFeatureControlService conanV2LicenseService) {
    super(conanV2LicenseService);
  }
  
  /**
   * Setter injection supplies the base class with the converter that turns requests into
   * configurations.
   */
  @Inject
  public void setConfigurationConverter(final ConanProxyRepositoryApiRequestToConfigurationConverter configurationConverter) {
    super.setConfigurationConverter(configurationConverter);
  }
}
