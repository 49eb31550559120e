/*
 * Mounts the Conan proxy API under the beta path, deprecated and hidden from Swagger. It only
 * wires the feature service and the Conan converter into the shared base resource.
 */
package com.telralix.nexus.repository.conan.rest;

import com.telralix.nexus.repository.conan.ConanV2LicenseFeatureControlService;

import io.swagger.annotations.Api;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import javax.ws.rs.Path;

import org.springframework.stereotype.Component;

/**
 * Beta Conan proxy API resource.
 * 
 * @deprecated The code is deprecated, but the API remains active.
 */
@Component
@Singleton
@Path("/beta/repositories/conan/proxy")
@Deprecated
@Api(hidden = true)
public class ConanProxyRepositoriesApiResourceBeta
    extends ConanProxyRepositoriesApiResource
{
  @Inject
  public ConanProxyRepositoriesApiResourceBeta(final ConanV2LicenseFeatureControlService conanV2FeatureService) {
    super(conanV2FeatureService);
  }

  /**
   * Setter injection hands the Conan converter to the base class, which uses it to build
   * repository configurations from requests.
   */
  @Inject
  public void setConfigurationConverter(final ConanProxyRepositoryApiRequestToConfigurationConverter configurationConverter) {
    super.setConfigurationConverter(configurationConverter);
  }
}
