// Stand-in for the host program's API: REST create (POST, 201) and update (PUT /{repositoryName}, 204) of repositories.
package org.sonatype.nexus.repository.rest.api;

import jakarta.inject.Inject;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.app.HighAvailabilitySupportChecker;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.rest.WebApplicationMessageException;

/**
 * Failures answer with {@link WebApplicationMessageException}: 405 when {@link #isApiEnabled()} is false, 404 for an
 * unknown repository (update), 400 for a body that names another repository or format (update). Other failures of
 * the converter or the repository manager propagate (the REST front answers IllegalArgumentException, e.g. a taken
 * name, and validation failures with 400).
 */
public abstract class AbstractRepositoriesApiResource<T extends AbstractRepositoryApiRequest>
    extends ComponentSupport
{
  protected HighAvailabilitySupportChecker highAvailabilitySupportChecker;

  private RepositoryManager repositoryManager;

  private AbstractRepositoryApiRequestToConfigurationConverter<T> configurationConverter;

  @Inject
  public void setRepositoryManager(final RepositoryManager repositoryManager) {
    this.repositoryManager = repositoryManager;
  }

  @Inject
  public void setHighAvailabilitySupportChecker(final HighAvailabilitySupportChecker highAvailabilitySupportChecker) {
    this.highAvailabilitySupportChecker = highAvailabilitySupportChecker;
  }

  protected void setConverter(final AbstractRepositoryApiRequestToConfigurationConverter<T> configurationConverter) {
    this.configurationConverter = configurationConverter;
  }

  public boolean isApiEnabled() {
    return true;
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  public Response createRepository(final T request) {
    ensureApiEnabled();
    Configuration configuration = configurationConverter.convert(request);
    try {
      repositoryManager.create(configuration);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Exception e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
    log.info("Created repository {} ({})", configuration.getRepositoryName(), configuration.getRecipeName());
    return Response.status(Status.CREATED).build();
  }

  @PUT
  @Path("/{repositoryName}")
  @Consumes(MediaType.APPLICATION_JSON)
  public Response updateRepository(final T request, @PathParam("repositoryName") final String repositoryName) {
    ensureApiEnabled();
    Repository repository = repositoryManager.get(repositoryName);
    if (repository == null) {
      throw failure(Status.NOT_FOUND, "Repository " + repositoryName + " not found");
    }
    Configuration configuration = configurationConverter.convert(request);
    if (!repositoryName.equals(configuration.getRepositoryName())
        || !repository.getConfiguration().getRecipeName().equals(configuration.getRecipeName())) {
      throw failure(Status.BAD_REQUEST, "The request does not match repository " + repositoryName);
    }
    try {
      repositoryManager.update(configuration);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Exception e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
    log.info("Updated repository {}", repositoryName);
    return Response.noContent().build();
  }

  private void ensureApiEnabled() {
    if (!isApiEnabled()) {
      throw failure(Status.METHOD_NOT_ALLOWED, "Feature is disabled in High Availability");
    }
  }

  private static WebApplicationMessageException failure(final Status status, final String message) {
    return new WebApplicationMessageException(status, message, MediaType.APPLICATION_JSON);
  }
}
