package com.telralix.nexus.repository.conan.api;

import com.telralix.nexus.repository.conan.ConanFormat;

import org.sonatype.nexus.repository.rest.api.HostedRepositoryApiRequest;

/**
 * Body of a request that creates or updates a Conan hosted repository.
 */
public class ConanHostedRepositoryApiRequest
    extends HostedRepositoryApiRequest
{
  public ConanHostedRepositoryApiRequest() {
    // Fixes the request's format to Conan; a hosted request has no Conan-specific section.
    super(ConanFormat.NAME);
  }
}
