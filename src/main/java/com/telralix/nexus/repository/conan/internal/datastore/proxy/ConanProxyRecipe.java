/*
 * Assembles a Conan proxy repository. One apply attaches the facets that do not depend on the
 * Conan version. The configuration-aware apply calls it first, then adds a version-specific proxy
 * facet and a view whose router is built by ConanProxyApi. A single version string read from the
 * configuration drives both the facet choice and the route set, so V1 fetching is never paired
 * with V2 routes or the reverse.
 */
package com.telralix.nexus.repository.conan.internal.datastore.proxy;

import com.telralix.nexus.repository.conan.common.ConanVersion;
import com.telralix.nexus.repository.conan.internal.common.ConanUtils;
import com.telralix.nexus.repository.conan.internal.datastore.ConanRecipeSupport;
import com.telralix.nexus.repository.conan.internal.datastore.proxy.v1.ConanProxyFacetV1;
import com.telralix.nexus.repository.conan.internal.datastore.proxy.v2.ConanProxyFacetV2;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javax.annotation.Nonnull;

import org.sonatype.nexus.common.upgrade.AvailabilityVersion;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.content.browse.BrowseFacet;
import org.sonatype.nexus.repository.http.HttpHandlers;
import org.sonatype.nexus.repository.proxy.ProxyFacet;
import org.sonatype.nexus.repository.view.ConfigurableViewFacet;
import org.sonatype.nexus.repository.view.Router;
import org.sonatype.nexus.repository.view.ViewFacet;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@AvailabilityVersion(from = "1.0")
@Component
@Singleton
@Qualifier(ConanProxyRecipe.NAME)
public class ConanProxyRecipe
    extends ConanRecipeSupport
{

  public static final String NAME = "conan-proxy";

  private final Provider<ConanProxyFacetV1> proxyFacetV1;

  private final Provider<ConanProxyFacetV2> proxyFacetV2;

  private final Provider<BrowseFacet> browseFacet;

  private final ConanProxyApi conanApi;

  @Inject
  public ConanProxyRecipe(
      @Qualifier("proxy") final Type type,
      @Qualifier("conan") final Format format,
      final ConanProxyApi conanApi,
      final Provider<ConanProxyFacetV1> proxyFacetV1,
      final Provider<ConanProxyFacetV2> proxyFacetV2,
      final Provider<BrowseFacet> browseFacet)
  {
    super(type, format);
    this.conanApi = checkNotNull(conanApi);
    this.proxyFacetV1 = checkNotNull(proxyFacetV1);
    this.proxyFacetV2 = checkNotNull(proxyFacetV2);
    this.browseFacet = checkNotNull(browseFacet);
  }

  /**
   * Attaches only version-independent facets; the configuration-aware apply runs this before
   * adding the proxy and view facets.
   */
  public void apply(@Nonnull final Repository repository) throws Exception {
    repository.attach(securityFacet.get());
    repository.attach(httpClientFacet.get());
    repository.attach(tokenFacet.get());
    repository.attach(negativeCacheFacet.get());
    repository.attach(componentMaintenanceFacet.get());
    repository.attach(contentFacet.get());
    repository.attach(browseFacet.get());
    repository.attach(searchFacet.get());
    repository.attach(purgeUnusedFacet.get());
  }

  @Override
  public void apply(@Nonnull final Repository repository, final Configuration configuration) throws Exception {
    apply(repository);

    // This one value selects both the proxy facet below and the routes registered in configure.
    String conanVersion = ConanUtils.getVersion(configuration);
    repository.attach(getProxyFacet(conanVersion));
    repository.attach(configure(viewFacet.get(), conanVersion));
  }

  private ProxyFacet getProxyFacet(String conanVersion) {
    // Only the exact string "V2" selects the V2 facet; null or any other value yields V1, the same
    // rule ConanProxyApi applies to routes.
    return ConanVersion.V2.name().equals(conanVersion) ? proxyFacetV2.get() : proxyFacetV1.get();
  }

  /**
   * Configure {@link ViewFacet}.
   */
  private ViewFacet configure(final ConfigurableViewFacet facet, String conanVersion) {
    Router.Builder builder = new Router.Builder();

    // Registered ahead of the Conan API routes, so it comes earlier in the router's route order.
    addBrowseUnsupportedRoute(builder);
    conanApi.create(builder, conanVersion);

    // Requests that match no route get a not-found response.
    builder.defaultHandlers(HttpHandlers.notFound());
    // The built router goes into the view facet, which is returned so apply can attach it to the
    // repository.
    facet.configure(builder.create());
    return facet;
  }
}
