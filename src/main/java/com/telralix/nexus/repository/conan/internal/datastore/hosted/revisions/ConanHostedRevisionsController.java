/*
 * Registers the hosted Conan revisions endpoints on a router, pairing each route from
 * ConanRevisionsRoutes with its final handler. createRoute puts the same ordered chain of
 * framework handlers in front of every final handler, so timing, analytics, security,
 * high-availability checks, routing rules, exception mapping, conditional and partial requests,
 * content headers and last-download tracking apply uniformly. Upload, file download and removal
 * routes use dedicated handler beans, while listing and binaries routes use methods of one shared
 * handlers bean. The analytics step is optional and becomes a pass-through when no such bean is
 * present.
 */
package com.telralix.nexus.repository.conan.internal.datastore.hosted.revisions;

import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsRoutes;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import javax.annotation.Nullable;

import org.sonatype.nexus.repository.http.PartialFetchHandler;
import org.sonatype.nexus.repository.routing.RoutingRuleHandler;
import org.sonatype.nexus.repository.security.SecurityHandler;
import org.sonatype.nexus.repository.view.Context;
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
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Controller to register routes in {@link Router.Builder} and the appropriate implementations of
 * {@link Handler}s to handle them
 */
@Component
@Singleton
public class ConanHostedRevisionsController
{
  /**
   * Framework handlers that make up each route's shared chain; the same injected instances are
   * reused in all routes.
   */
  @Inject
  private TimingHandler timingHandler;

  @Inject
  private SecurityHandler securityHandler;

  @Inject
  private ExceptionHandler exceptionHandler;

  @Inject
  private HandlerContributor handlerContributor;

  @Inject
  private ConditionalRequestHandler conditionalRequestHandler;

  @Inject
  private FormatHighAvailabilitySupportHandler highAvailabilitySupportHandler;

  @Inject
  private PartialFetchHandler partialFetchHandler;

  @Inject
  private ContentHeadersHandler contentHeadersHandler;

  @Inject
  private LastDownloadedHandler lastDownloadedHandler;

  @Inject
  private RoutingRuleHandler routingRuleHandler;

  /**
   * Final handlers, one per route kind, each placed last in its chain.
   */
  @Inject
  private ConanHostedRevisionsUploadRecipeHandler conanHostedRevisionsUploadRecipeHandler;

  @Inject
  private ConanHostedRevisionsUploadPackageHandler conanHostedRevisionsUploadPackageHandler;

  /**
   * Supplies the listing and binaries endpoints as methods, passed below as method references that
   * fit Handler's single handle(Context) method.
   */
  @Inject
  private ConanHostedRevisionsHandlers hostedRevisionsHandlers;

  @Inject
  private ConanHostedRevisionsGetPackageFileHandler conanHostedRevisionsGetPackageFileHandler;

  @Inject
  private ConanHostedRevisionsGetRecipeFileHandler conanHostedRevisionsGetRecipeFileHandler;

  @Inject
  private ConanHostedRevisionsRemoveRecipeRevisionHandler conanHostedRevisionsRemoveRecipeRevisionHandler;

  @Inject
  private ConanHostedRevisionsRemovePackageRevisionHandler conanHostedRevisionsRemovePackageRevisionHandler;

  /**
   * Null when no bean carries this qualifier; analyticsHandler() covers that case.
   */
  @Inject
  @Nullable
  @Qualifier("nexus.analytics.conan.revisionsRequestsHandler")
  private Handler conanHostedRevisionsAnalyticsHandler;

  /**
   * Adds fourteen routes, in the order written, to the given router builder.
   */
  public void attach(final Router.Builder builder) {

    createRoute(builder, ConanRevisionsRoutes.uploadPackageFile(), conanHostedRevisionsUploadPackageHandler);

    createRoute(builder, ConanRevisionsRoutes.uploadRecipe(), conanHostedRevisionsUploadRecipeHandler);

    // 'Download files' section
    createRoute(builder, ConanRevisionsRoutes.getPackageFile(), conanHostedRevisionsGetPackageFileHandler);

    createRoute(builder, ConanRevisionsRoutes.getRecipeFile(), conanHostedRevisionsGetRecipeFileHandler);

    createRoute(builder, ConanRevisionsRoutes.getPackageRevisions(), hostedRevisionsHandlers::handleGetPackageRevisions);

    createRoute(builder, ConanRevisionsRoutes.getRecipeRevisions(), hostedRevisionsHandlers::handleGetRecipeRevisions);

    createRoute(builder, ConanRevisionsRoutes.getLatestPackageRevision(),
        hostedRevisionsHandlers::handleGetLatestPackageRevision);

    createRoute(builder, ConanRevisionsRoutes.getLatestRecipeRevision(),
        hostedRevisionsHandlers::handleGetLatestRecipeRevision);

    createRoute(builder, ConanRevisionsRoutes.getPackageFileList(), hostedRevisionsHandlers::handleGetPackageFileList);

    createRoute(builder, ConanRevisionsRoutes.getRecipeFileList(), hostedRevisionsHandlers::handleGetRecipeFileList);

    createRoute(builder, ConanRevisionsRoutes.getPackageBinaries(), hostedRevisionsHandlers::handleGetPackageBinaries);

    createRoute(builder, ConanRevisionsRoutes.getLatestPackageBinaries(),
        hostedRevisionsHandlers::handleGetLatestPackageBinaries);

    createRoute(builder, ConanRevisionsRoutes.removeRecipeRevision(), conanHostedRevisionsRemoveRecipeRevisionHandler);

    createRoute(builder, ConanRevisionsRoutes.removePackageRevision(), conanHostedRevisionsRemovePackageRevisionHandler);
  }

  private void createRoute(final Router.Builder builder, final Route.Builder matcher, final Handler handler) {
    // Order matters: each handler runs in turn and passes on through the context, so timing wraps
    // everything, security runs before routing rules and the final handler, the exception handler
    // only sees failures from handlers after it, and the route's own handler is always last.
    builder.route(matcher.handler(timingHandler)
        .handler(analyticsHandler())
        .handler(securityHandler)
        .handler(highAvailabilitySupportHandler)
        .handler(routingRuleHandler)
        .handler(exceptionHandler)
        .handler(handlerContributor)
        .handler(conditionalRequestHandler)
        .handler(partialFetchHandler)
        .handler(contentHeadersHandler)
        .handler(lastDownloadedHandler)
        .handler(handler)
        .create());
  }

  /**
   * Returns the analytics bean when present, otherwise a handler that just proceeds to the next
   * one, so each chain has the same shape either way.
   */
  private Handler analyticsHandler() {
    if (conanHostedRevisionsAnalyticsHandler != null) {
      return conanHostedRevisionsAnalyticsHandler;
    }
    return Context::proceed;
  }
}
