package com.telralix.nexus.repository.conan.api;

import javax.annotation.Nullable;

import com.telralix.nexus.repository.conan.ConanFormat;

import org.sonatype.nexus.repository.rest.api.ProxyRepositoryApiRequest;

/**
 * Body of a request that creates or updates a Conan proxy repository. The conanProxy section is
 * optional on update, where it may leave the version out of the check.
 */
public class ConanProxyRepositoryApiRequest
    extends ProxyRepositoryApiRequest
{
  /**
   * Null when the body has no conanProxy section, which is allowed on update. Callers must check
   * before reading the version.
   */
  private ConanProxyAttributes conanProxy;

  public ConanProxyRepositoryApiRequest() {
    super(ConanFormat.NAME);
  }

  @Nullable
  public ConanProxyAttributes getConanProxy() {
    return conanProxy;
  }

  public void setConanProxy(final ConanProxyAttributes conanProxy) {
    this.conanProxy = conanProxy;
  }
}
