/*
 * Serves the inherited Conan proxy repository endpoints at the deprecated beta path, hidden from
 * the API docs. It wires in the license feature service and the Conan-specific request converter
 * through injection.
 */
package com.telralix.repository.conan.rest;

import com.telralix.nexus.repository.conan.ConanV2LicenseFeatureControlService;
import com.telralix.nexus.repository.conan.rest.ConanProxyRepositoriesApiResource;

import io.swagger.annotations.Api;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Path;

/**
 * RESTful API for Conan Proxy Repository Creation
 *
 * @deprecated use {@link ConanProxyRepositoriesApiResourceV1} instead.
 */
@Named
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
   * Called by the injector after construction; hands the parent the converter that also checks the
   * database schema and records the Conan version.
   */
  @Inject
  public void setConfigurationConverter(
      final ConanProxyRepositoryApiRequestToConfigurationConverter configurationConverter)
  {
    super.setConfigurationConverter(configurationConverter);
  }
}
