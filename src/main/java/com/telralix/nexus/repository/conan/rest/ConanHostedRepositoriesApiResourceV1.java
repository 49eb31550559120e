package com.telralix.nexus.repository.conan.rest;

import jakarta.inject.Singleton;

import javax.ws.rs.Path;

import org.springframework.stereotype.Component;

/**
 * Conan hosted repository REST API resource.
 */
@Component
@Singleton
@Path("/v1/repositories/conan/hosted")
public class ConanHostedRepositoriesApiResourceV1
    extends ConanHostedRepositoriesApiResource
{
}
