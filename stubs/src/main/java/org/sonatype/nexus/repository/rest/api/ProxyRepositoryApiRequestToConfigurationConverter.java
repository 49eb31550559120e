// Stand-in for the host program's API: turns a proxy repository request into a Configuration (recipe format-proxy).
package org.sonatype.nexus.repository.rest.api;

import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.common.text.Strings2;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.routing.RoutingRuleStore;
import org.sonatype.nexus.rest.ValidationErrorsException;

public class ProxyRepositoryApiRequestToConfigurationConverter<T extends ProxyRepositoryApiRequest>
    extends AbstractRepositoryApiRequestToConfigurationConverter<T>
{
  protected final RoutingRuleStore routingRuleStore;

  public ProxyRepositoryApiRequestToConfigurationConverter(final RoutingRuleStore routingRuleStore) {
    // This stub never uses the store, while the real converter resolves the request's routing rule
    // with it.
    this.routingRuleStore = routingRuleStore;
  }

  /**
   * Adds the sections "storage" and "proxy" (remoteUrl, contentMaxAge, metadataMaxAge); absent values are left out.
   *
   * @throws ValidationErrorsException if the request has no name or no remote URL
   */
  @Override
  public Configuration convert(final T request) {
    Configuration configuration = super.convert(request);
    if (request.getProxy() == null || Strings2.isBlank(request.getProxy().getRemoteUrl())) {
      throw new ValidationErrorsException("proxy.remoteUrl is required");
    }
    convertStorage(configuration, request.getStorage());
    NestedAttributesMap proxy = configuration.attributes("proxy");
    proxy.set("remoteUrl", request.getProxy().getRemoteUrl());
    proxy.set("contentMaxAge", request.getProxy().getContentMaxAge());
    proxy.set("metadataMaxAge", request.getProxy().getMetadataMaxAge());
    return configuration;
  }
}
