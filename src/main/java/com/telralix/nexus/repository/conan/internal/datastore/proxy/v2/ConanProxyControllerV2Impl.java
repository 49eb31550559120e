/*
 * Wires the Conan revisions proxy endpoints into a repository router. attach registers each
 * revisions route pattern from ConanRevisionsRoutes, and createRoute gives every one the same
 * fixed chain of injected framework handlers. That chain is followed by the Conan protocol handler
 * and then a terminal handler taken from ConanProxyHandlers. Ten routes end in the shared proxy
 * handler and the search route ends in the search handler. All handlers are field-injected, so
 * attach must only be called once injection has filled them.
 */
package com.telralix.nexus.repository.conan.internal.datastore.proxy.v2;

import com.telralix.nexus.repository.conan.internal.datastore.proxy.handler.ConanProtocolHandler;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsRoutes;
import com.telralix.nexus.repository.conan.internal.proxy.v1.ConanProxyHandlers;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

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
import org.springframework.stereotype.Component;

@Component
@Singleton
public class ConanProxyControllerV2Impl
    implements ConanProxyControllerV2
{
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

  /**
   * Supplies the terminal handlers; proxyHandler and searchQueryHandler are read from it each time
   * attach runs.
   */
  @Inject
  private ConanProxyHandlers conanProxyHandlers;

  @Inject
  private ConanProtocolHandler conanProtocolHandler;

  @Override
  public void attach(final Router.Builder builder) {
    // The builder keeps routes in the order they are added here, and the router tries them in that
    // order, so a narrower pattern has to be registered before a broader one that would also match
    // the same path.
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
    // Only the search route has a different terminal handler; it still passes through the full
    // chain, security and routing rules included.
    createRoute(builder, ConanRevisionsRoutes.getSearchQuery(), conanProxyHandlers.searchQueryHandler);
  }

  /**
   * Handlers run in the order they are added, each passing control on to the next, so timing wraps
   * the whole request and security runs before routing rules and content handling.
   * conanProtocolHandler always runs just before the route-specific handler, and create() seals
   * the matcher and the handler list into one Route.
   */
  private void createRoute(final Router.Builder builder, final Route.Builder matcher, final Handler handler) {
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
