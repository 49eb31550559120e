/*
 * Base for Conan recipes that keeps providers for the security, view, content, search,
 * maintenance, HTTP client, purge, negative-cache and token facets. Subclasses pass their
 * repository type and format to the constructor. The container then injects the providers through
 * setDependencies, so the fields stay null until that call. Holding Provider objects means a facet
 * instance is obtained only when a subclass calls get().
 */
package com.telralix.nexus.repository.conan.internal.datastore;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.internal.security.ConanSecurityFacet;
import com.telralix.nexus.repository.conan.internal.security.token.ConanTokenFacet;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import org.sonatype.nexus.repository.Format;
import org.sonatype.nexus.repository.RecipeSupport;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.cache.NegativeCacheFacet;
import org.sonatype.nexus.repository.content.maintenance.SingleAssetMaintenanceFacet;
import org.sonatype.nexus.repository.content.search.SearchFacet;
import org.sonatype.nexus.repository.httpclient.HttpClientFacet;
import org.sonatype.nexus.repository.purge.PurgeUnusedFacet;
import org.sonatype.nexus.repository.view.ConfigurableViewFacet;

/**
 * Common base for Conan recipes, holding the facet providers they share.
 */
public abstract class ConanRecipeSupport
    extends RecipeSupport
{
  public static final String AVAILABLE_VERSION = "2.8";

  /**
   * Like every provider field here, this is null until setDependencies has run, so subclass
   * constructors must not use it.
   */
  protected Provider<ConanSecurityFacet> securityFacet;

  protected Provider<ConfigurableViewFacet> viewFacet;

  protected Provider<ConanContentFacet> contentFacet;

  protected Provider<SearchFacet> searchFacet;

  protected Provider<SingleAssetMaintenanceFacet> componentMaintenanceFacet;

  protected Provider<HttpClientFacet> httpClientFacet;

  protected Provider<PurgeUnusedFacet> purgeUnusedFacet;

  protected Provider<NegativeCacheFacet> negativeCacheFacet;

  protected Provider<ConanTokenFacet> tokenFacet;

  protected ConanRecipeSupport(final Type type, final Format format) {
    super(type, format);
  }

  /**
   * Each provider is checked in turn. A null argument throws NullPointerException at that point,
   * and the providers checked before it stay assigned.
   */
  @Inject
  public void setDependencies(
      final Provider<ConanSecurityFacet> securityFacet,
      final Provider<ConfigurableViewFacet> viewFacet,
      final Provider<ConanContentFacet> contentFacet,
      final Provider<SearchFacet> searchFacet,
      final Provider<SingleAssetMaintenanceFacet> componentMaintenanceFacet,
      final Provider<HttpClientFacet> httpClientFacet,
      final Provider<PurgeUnusedFacet> purgeUnusedFacet,
      final Provider<NegativeCacheFacet> negativeCacheFacet,
      final Provider<ConanTokenFacet> tokenFacet)
  {
    this.securityFacet = Preconditions.checkNotNull(securityFacet);
    this.viewFacet = Preconditions.checkNotNull(viewFacet);
    this.contentFacet = Preconditions.checkNotNull(contentFacet);
    this.searchFacet = Preconditions.checkNotNull(searchFacet);
    this.componentMaintenanceFacet = Preconditions.checkNotNull(componentMaintenanceFacet);
    this.httpClientFacet = Preconditions.checkNotNull(httpClientFacet);
    this.purgeUnusedFacet = Preconditions.checkNotNull(purgeUnusedFacet);
    this.negativeCacheFacet = Preconditions.checkNotNull(negativeCacheFacet);
    this.tokenFacet = Preconditions.checkNotNull(tokenFacet);
  }
}
