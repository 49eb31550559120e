/*
 * Serves the inherited Conan proxy repository endpoints at the /v1 path. It injects the license
 * feature service through the constructor and the Conan proxy request converter through a setter.
 */
package com.telralix.repository.conan.rest;

import com.telralix.nexus.repository.conan.ConanV2LicenseFeatureControlService;
import com.telralix.nexus.repository.conan.rest.ConanProxyRepositoriesApiResource;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Path;

@Named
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
   * Injected after construction; passes the Conan converter, which adds the version attribute, up
   * to the parent.
   */
  @Inject
  public void setConfigurationConverter(
      final ConanProxyRepositoryApiRequestToConfigurationConverter configurationConverter)
  {
    super.setConfigurationConverter(configurationConverter);
  }
}
