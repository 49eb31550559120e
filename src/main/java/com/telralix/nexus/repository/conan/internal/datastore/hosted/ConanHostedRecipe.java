/*
 * Sets up a Conan hosted repository. apply attaches the repository's facets, taking each from its
 * provider, and the view facet goes last. The view facet's router is assembled in configure: first
 * the browse-unsupported route, then every route that ConanHostedAPI adds, with a 404 for anything
 * unmatched. The security, token, maintenance, content, search and view providers are inherited
 * from ConanRecipeSupport.
 */
package com.telralix.nexus.repository.conan.internal.datastore.hosted;

import com.telralix.nexus.repository.conan.internal.datastore.ConanRecipeSupport;
import com.telralix.nexus.repository.conan.internal.hosted.ConanHostedFacet;
import com.telralix.nexus.repository.conan.internal.search.ConanSearchFacet;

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
import org.sonatype.nexus.repository.view.ConfigurableViewFacet;
import org.sonatype.nexus.repository.view.Router;
import org.sonatype.nexus.repository.view.ViewFacet;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Registered under NAME so it can be looked up by the "conan-hosted" qualifier. Hosted
 * repositories serve both the v1 and the v2 Conan API.
 */
@AvailabilityVersion(from = "1.0")
@Component
@Singleton
@Qualifier(ConanHostedRecipe.NAME)
public class ConanHostedRecipe
    extends ConanRecipeSupport
{
  public static final String NAME = "conan-hosted";

  private final Provider<ConanHostedFacet> hostedFacet;

  private final Provider<ConanSearchFacet> conanSearchFacet;

  private final Provider<BrowseFacet> browseFacet;

  private final ConanHostedAPI hostedApi;

  @Inject
  public ConanHostedRecipe(
      @Qualifier("hosted") final Type type,
      @Qualifier("conan") final Format format,
      final ConanHostedAPI hostedApi,
      final Provider<ConanHostedFacet> hostedFacet,
      final Provider<ConanSearchFacet> conanSearchFacet,
      final Provider<BrowseFacet> browseFacet)
  {
    super(type, format);
    // A missing dependency fails at construction rather than later, when a repository is set up.
    this.hostedApi = checkNotNull(hostedApi);
    this.hostedFacet = checkNotNull(hostedFacet);
    this.conanSearchFacet = checkNotNull(conanSearchFacet);
    this.browseFacet = checkNotNull(browseFacet);
  }

  @Override
  public void apply(@Nonnull final Repository repository, final Configuration configuration) throws Exception {
    repository.attach(securityFacet.get());
    repository.attach(tokenFacet.get());
    repository.attach(componentMaintenanceFacet.get());
    repository.attach(contentFacet.get());
    repository.attach(hostedFacet.get());
    repository.attach(browseFacet.get());
    repository.attach(searchFacet.get());
    repository.attach(conanSearchFacet.get());
    // The view facet is configured with its router before it is attached. That is why configure
    // returns the same facet it was given.
    repository.attach(configure(viewFacet.get()));
  }

  /**
   * Configure {@link ViewFacet}.
   */
  private ViewFacet configure(final ConfigurableViewFacet facet) {
    Router.Builder builder = new Router.Builder();

    // The browse-unsupported route is added before any API route, so the router checks it first.
    addBrowseUnsupportedRoute(builder);
    hostedApi.create(builder);

    // Requests that no route matches are answered with 404 Not Found.
    builder.defaultHandlers(HttpHandlers.notFound());
    facet.configure(builder.create());
    return facet;
  }
}
