/*
 * Publishes the inherited Conan hosted repository endpoints at the /v1 path as an injectable
 * singleton, adding no behaviour.
 */
package com.telralix.repository.conan.rest;

import com.telralix.nexus.repository.conan.rest.ConanHostedRepositoriesApiResource;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Path;

@Named
@Singleton
@Path("/v1/repositories/conan/hosted")
public class ConanHostedRepositoriesApiResourceV1
    extends ConanHostedRepositoriesApiResource
{
}
