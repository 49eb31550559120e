/*
 * Assembles a Conan proxy repository from facets. The no-argument apply attaches the security,
 * HTTP client, token, negative cache, maintenance, content, browse, search and purge facets. The
 * configuration overload calls it first. It then reads the Conan version from the configuration
 * and attaches the matching proxy facet. Last, it attaches a view facet whose router comes from
 * ConanProxyApi for that same version. The proxy facet and the routes are therefore always chosen
 * from the same version string.
 */
package com.telralix.repository.conan.internal.datastore.proxy;

import com.google.common.base.Preconditions;
import com.google.inject.Provider;
import com.telralix.nexus.repository.conan.common.ConanVersion;
import com.telralix.nexus.repository.conan.internal.common.ConanUtils;
import com.telralix.nexus.repository.conan.internal.datastore.ConanRecipeSupport;
import com.telralix.nexus.repository.conan.internal.datastore.proxy.v1.ConanProxyFacetV1;
import com.telralix.repository.conan.internal.datastore.proxy.v2.ConanProxyFacetV2;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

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

@Named(ConanProxyRecipe.NAME)
@Singleton
@AvailabilityVersion(from = "1.0")
public class ConanProxyRecipe extends ConanRecipeSupport {
    public static final String NAME = "conan-proxy";
    private final Provider<ConanProxyFacetV1> proxyFacetV1;
    private final Provider<ConanProxyFacetV2> proxyFacetV2;
    private final Provider<BrowseFacet> browseFacet;
    private final ConanProxyApi conanApi;

    @Inject
    public ConanProxyRecipe(@Named("proxy") final Type proxyType,
                            @Named("conan") final Format conanFormat,
                            final ConanProxyApi conanApi,
                            final Provider<ConanProxyFacetV1> proxyFacetV1,
                            final Provider<ConanProxyFacetV2> proxyFacetV2,
                            final Provider<BrowseFacet> browseFacet) {
        super(proxyType, conanFormat);
        this.conanApi = Preconditions.checkNotNull(conanApi);
        this.proxyFacetV1 = Preconditions.checkNotNull(proxyFacetV1);
        this.proxyFacetV2 = Preconditions.checkNotNull(proxyFacetV2);
        this.browseFacet = Preconditions.checkNotNull(browseFacet);
    }

    /**
     * Attaches only the facets that do not depend on the protocol version; all but browseFacet are
     * providers inherited from ConanRecipeSupport.
     */
    public void apply(@Nonnull Repository repository) throws Exception {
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

    /**
     * The common facets go on first, then the version-specific proxy facet, and the view facet
     * last.
     */
    public void apply(@Nonnull final Repository repository,
                      final Configuration configuration) throws Exception {
        apply(repository);

        // This one string drives both getProxyFacet and the routes built in configure, so the two
        // cannot disagree.
        String version = ConanUtils.getVersion(configuration);

        repository.attach(getProxyFacet(version));
        repository.attach(configure(viewFacet.get(), version));
    }

    private ProxyFacet getProxyFacet(final String version) {
        // Only the exact string "V2" selects the V2 facet; null, "V1" or any other value gets the
        // V1 facet.
        return ConanVersion.V2.name().equals(version) ? proxyFacetV2.get() : proxyFacetV1.get();
    }

    private ViewFacet configure(final ConfigurableViewFacet facet, final String version) {
        // A new builder is created on every call, so each repository gets its own router.
        Router.Builder builder = new Router.Builder();

        // The browse-unsupported route is registered before the Conan routes. Requests that no
        // route matches fall through to the notFound default handler.
        addBrowseUnsupportedRoute(builder);
        conanApi.create(builder, version);
        builder.defaultHandlers(HttpHandlers.notFound());

        facet.configure(builder.create());

        return facet;
    }
}
