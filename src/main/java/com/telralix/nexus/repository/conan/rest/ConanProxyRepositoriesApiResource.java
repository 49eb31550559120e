/*
 * Serves REST endpoints for creating and updating Conan proxy repositories. Concrete subclasses
 * supply the URL path and the converter that turns a request into a configuration. Creation goes
 * straight to the inherited implementation. An update first asks the Conan version feature service
 * whether the request would change the repository's Conan version, and rejects such a request
 * before any change is made.
 */
package com.telralix.nexus.repository.conan.rest;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.ConanV2LicenseFeatureControlService;
import com.telralix.nexus.repository.conan.api.ConanProxyRepositoryApiRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import jakarta.inject.Inject;

import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.sonatype.nexus.repository.rest.api.AbstractProxyRepositoriesApiResource;
import org.sonatype.nexus.rest.WebApplicationMessageException;

/**
 * Conan proxy repository REST API resource.
 */
@Api("Repository Management")
public abstract class ConanProxyRepositoriesApiResource
    extends AbstractProxyRepositoriesApiResource<ConanProxyRepositoryApiRequest>
{
  /**
   * Consulted on every update to detect a Conan version change; the constructor requires it to be
   * non-null.
   */
  private final ConanV2LicenseFeatureControlService conanV2FeatureService;

  @Inject
  public ConanProxyRepositoriesApiResource(final ConanV2LicenseFeatureControlService conanV2FeatureService) {
    this.conanV2FeatureService = Preconditions.checkNotNull(conanV2FeatureService);
  }

  @Override
  @ApiOperation("Create Conan proxy repository")
  @ApiResponses({
      @ApiResponse(code = 201, message = "Repository created"),
      @ApiResponse(code = 401, message = "Authentication required"),
      @ApiResponse(code = 403, message = "Insufficient permissions"),
      @ApiResponse(code = 405, message = "Feature is disabled in High Availability")
  })
  @POST
  public Response createRepository(final ConanProxyRepositoryApiRequest request) {
    // Overridden only to attach the Conan-specific Swagger documentation; the behaviour is the
    // inherited one.
    return super.createRepository(request);
  }

  @Override
  @ApiOperation("Update Conan proxy repository")
  @ApiResponses({
      @ApiResponse(code = 204, message = "Repository updated"),
      @ApiResponse(code = 400, message = "Bad request"),
      @ApiResponse(code = 401, message = "Authentication required"),
      @ApiResponse(code = 403, message = "Insufficient permissions"),
      @ApiResponse(code = 404, message = "Repository not found")
  })
  @PUT
  @Path("/{repositoryName}")
  public Response updateRepository(
      final ConanProxyRepositoryApiRequest request,
      @ApiParam("Name of the repository to update") @PathParam("repositoryName") final String repositoryName)
  {
    // This check runs before delegating, so a version switch fails with 400 and the stored
    // configuration stays unchanged; the error body is sent as JSON.
    if (conanV2FeatureService.isVersionChanged(repositoryName, request)) {
        throw new WebApplicationMessageException(Response.Status.BAD_REQUEST, "Conan version cannot be changed", "application/json");
    }

    return super.updateRepository(request, repositoryName);
  }

  /**
   * Availability depends on whether the inherited high availability support checker supports the
   * "conan" format.
   */
  public boolean isApiEnabled() {
    return highAvailabilitySupportChecker.isSupported("conan");
  }
}
