/*
 * Registers the Conan revisions-protocol proxy routes on a router builder. attach pairs each route
 * matcher from ConanRevisionsRoutes with a final handler from ConanProxyHandlers. createRoute then
 * wraps that handler in a fixed chain of shared framework handlers, with conanProtocolHandler
 * placed last before it. Ten file, revision, file-list and binaries matchers end in the proxy
 * handler, and the search matcher ends in the search-query handler. Every injected handler is a
 * field of this singleton, so every route built here reuses the same handler instances.
 */
package com.telralix.repository.conan.internal.datastore.proxy.v2;

import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsRoutes;
import com.telralix.nexus.repository.conan.internal.proxy.v1.ConanProxyHandlers;
import com.telralix.repository.conan.internal.datastore.proxy.handler.ConanProtocolHandler;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.http.PartialFetchHandler;
import org.sonatype.nexus.repository.routing.RoutingRuleHandler;
import org.sonatype.nexus.repository.security.SecurityHandler;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Route;
import org.sonatype.nexus.repository.view.Router;
import org.sonatype.nexus.repository.view.handlers.ConditionalRequestHandler;
import org.sonatype.nexus.repository.view.handlers.ContentHeadersHandler;
import org.sonatype.nexus.repository.view.handlers.ExceptionHandler;
import org.sonatype.nexus.repository.view.handlers.FormatHighAvailabilitySupportHandler;
import org.sonatype.nexus.repository.view.handlers.HandlerContributor;
import org.sonatype.nexus.repository.view.handlers.LastDownloadedHandler;
import org.sonatype.nexus.repository.view.handlers.TimingHandler;

@Named
@Singleton
public class ConanProxyControllerV2Impl
    implements ConanProxyControllerV2
{
  /**
   * Framework handlers are injected into fields so that createRoute can reuse them for every
   * route. They are protected, while the two Conan-specific handlers below are private.
   */
  @Inject
  protected TimingHandler timingHandler;

  @Inject
  protected SecurityHandler securityHandler;

  @Inject
  protected ExceptionHandler exceptionHandler;

  @Inject
  protected HandlerContributor handlerContributor;

  @Inject
  protected ConditionalRequestHandler conditionalRequestHandler;

  @Inject
  protected FormatHighAvailabilitySupportHandler highAvailabilitySupportHandler;

  @Inject
  protected PartialFetchHandler partialFetchHandler;

  @Inject
  protected ContentHeadersHandler contentHeadersHandler;

  @Inject
  protected LastDownloadedHandler lastDownloadedHandler;

  @Inject
  protected RoutingRuleHandler routingRuleHandler;

  @Inject
  private ConanProxyHandlers conanProxyHandlers;

  @Inject
  private ConanProtocolHandler conanProtocolHandler;

  @Override
  public void attach(final Router.Builder builder) {

    // Each matcher in this group ends in the same proxyHandler, so these routes differ only in
    // which request paths they match.
    createRoute(builder, ConanRevisionsRoutes.getPackageFile(), conanProxyHandlers.proxyHandler);
    createRoute(builder, ConanRevisionsRoutes.getRecipeFile(), conanProxyHandlers.proxyHandler);
    createRoute(builder, ConanRevisionsRoutes.getPackageRevisions(), conanProxyHandlers.proxyHandler);
    createRoute(builder, ConanRevisionsRoutes.getLatestRecipeRevision(), conanProxyHandlers.proxyHandler);
    createRoute(builder, ConanRevisionsRoutes.getLatestPackageRevision(), conanProxyHandlers.proxyHandler);
    createRoute(builder, ConanRevisionsRoutes.getPackageFileList(), conanProxyHandlers.proxyHandler);
    createRoute(builder, ConanRevisionsRoutes.getRecipeRevisions(), conanProxyHandlers.proxyHandler);
    createRoute(builder, ConanRevisionsRoutes.getRecipeFileList(), conanProxyHandlers.proxyHandler);
    createRoute(builder, ConanRevisionsRoutes.getLatestPackageBinaries(), conanProxyHandlers.proxyHandler);
    createRoute(builder, ConanRevisionsRoutes.getPackageBinaries(), conanProxyHandlers.proxyHandler);

    // Search requests get a separate final handler but pass through the same surrounding chain as
    // the proxy routes.
    createRoute(builder, ConanRevisionsRoutes.getSearchQuery(), conanProxyHandlers.searchQueryHandler);
  }

  /**
   * Builds one route and adds it to the router builder. The caller supplies the matcher and the
   * handler that runs last in the chain.
   */
  private void createRoute(Router.Builder builder, Route.Builder matcher, Handler handler) {
    // Handlers run in the order they are added to the matcher, so timing and security come before
    // every later step. conanProtocolHandler always runs just before the route-specific handler.
    // Reordering this chain changes which steps see the request first.
    builder.route(matcher.handler(timingHandler)
        .handler(securityHandler)
        .handler(highAvailabilitySupportHandler)
        .handler(routingRuleHandler)
        .handler(exceptionHandler)
        .handler(handlerContributor)
        .handler(conditionalRequestHandler)
        .handler(partialFetchHandler)
        .handler(contentHeadersHandler)
        .handler(lastDownloadedHandler)
        .handler(conanProtocolHandler)
        .handler(handler)
        .create());
  }
}
