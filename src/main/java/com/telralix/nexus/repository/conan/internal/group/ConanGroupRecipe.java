/*
 * Sets up a conan-group repository by attaching its facets and then a view whose router gets its
 * Conan v2 routes from ConanGroupV2Api. The two-argument apply runs the facet-only apply first and
 * attaches the configured view facet last. Facet providers not declared in this class come from
 * ConanRecipeSupport.
 */
package com.telralix.nexus.repository.conan.internal.group;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.internal.datastore.ConanRecipeSupport;
import com.telralix.nexus.repository.conan.internal.search.ConanSearchFacet;

import jakarta.annotation.Nullable;
import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.Optional;

import javax.annotation.Nonnull;

import org.sonatype.nexus.common.upgrade.AvailabilityVersion;
import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.content.browse.BrowseFacet;
import org.sonatype.nexus.repository.group.GroupFacet;
import org.sonatype.nexus.repository.group.GroupHandler;
import org.sonatype.nexus.repository.http.HttpHandlers;
import org.sonatype.nexus.repository.view.ConfigurableViewFacet;
import org.sonatype.nexus.repository.view.Router;
import org.sonatype.nexus.repository.view.ViewFacet;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Conan group recipe for v2.
 */
@AvailabilityVersion(from = "2.8")
@Component
@Qualifier(ConanGroupRecipe.NAME)
@Singleton
public class ConanGroupRecipe
    extends ConanRecipeSupport
{
  /**
   * Also serves as this bean's qualifier.
   */
  public static final String NAME = "conan-group";

  private final Provider<BrowseFacet> browseFacet;

  private final Provider<GroupFacet> groupFacet;

  /**
   * Qualified groupWriteFacet. The provider itself must be non-null, but what it yields may be
   * null, and apply then falls back to groupFacet.
   */
  private final Provider<GroupFacet> writeableGroupFacet;

  private final Provider<ConanGroupValidationFacet> groupValidationFacet;
  
  private final Provider<ConanSearchFacet> conanSearchFacet;

  private final ConanGroupV2Api v2api;

  @Inject
  public ConanGroupRecipe(@Qualifier("group") final Type type,
                          @Qualifier("conan") final Format format,
                          final Provider<BrowseFacet> browseFacet,
                          final Provider<GroupFacet> groupFacet,
                          final Provider<ConanSearchFacet> conanSearchFacet,
                          @Qualifier("groupWriteFacet")
                          @Nullable final Provider<GroupFacet> writeableGroupFacet,
                          final Provider<ConanGroupValidationFacet> groupValidationFacet,
                          @Qualifier("default") final GroupHandler groupHandler,
                          final ConanGroupV2Api v2api)
  {
    super(type, format);

    this.browseFacet = Preconditions.checkNotNull(browseFacet);
    this.groupFacet = Preconditions.checkNotNull(groupFacet);
    this.conanSearchFacet = Preconditions.checkNotNull(conanSearchFacet);
    this.writeableGroupFacet = Preconditions.checkNotNull(writeableGroupFacet);
    this.groupValidationFacet = Preconditions.checkNotNull(groupValidationFacet);
    this.v2api = Preconditions.checkNotNull(v2api);
  }

  /**
   * Attaches the facets without a view. The two-argument apply calls it before it adds the view
   * facet.
   */
  public void apply(final Repository repository) throws Exception {
    repository.attach(contentFacet.get());
    repository.attach(securityFacet.get());
    repository.attach(browseFacet.get());
    repository.attach(tokenFacet.get());
    // Exactly one group facet is attached: the writeable one when its provider yields an instance,
    // otherwise the plain group facet.
    repository.attach(Optional.ofNullable(writeableGroupFacet.get()).orElseGet(groupFacet::get));
    repository.attach(groupValidationFacet.get());
    repository.attach(conanSearchFacet.get());
  }

  @Override
  public void apply(@Nonnull final Repository repository, final Configuration configuration)
      throws Exception
  {
    apply(repository);
    // The view is attached after all other facets, with the router that configure builds.
    repository.attach(configure(viewFacet.get()));
  }

  /**
   * Builds the router, installs it on the given view facet and returns that same facet so it can
   * be attached.
   */
  private ViewFacet configure(final ConfigurableViewFacet viewFacet) {
    Router.Builder builder = new Router.Builder();
    // The v2 routes are registered before the browse-unsupported route, so a request that matches
    // both reaches the v2 handler.
    v2api.attach(builder);
    // Requests that match no route get a bad-request response.
    builder.defaultHandlers(HttpHandlers.badRequest());
    addBrowseUnsupportedRoute(builder);
    viewFacet.configure(builder.create());
    return viewFacet;
  }
}
