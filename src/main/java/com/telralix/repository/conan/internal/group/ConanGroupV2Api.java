/*
 * Builds the request routing for the Conan v2 protocol in a group repository. attach registers
 * ping and user endpoints first. It then adds plain file routes served by the default group
 * handler, and upload and removal routes that exist only when group writes are available. Search
 * routes follow, then revision routes whose answers come from dedicated merging handlers. Every
 * route first gets the same shared handler chain from addHandlers, so the route-specific handler
 * is always appended last. The only state is the injected collaborators, and each call to attach
 * adds its routes to the given Router.Builder in a fixed order.
 */
package com.telralix.repository.conan.internal.group;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.Arrays.asList;

import com.telralix.nexus.repository.conan.common.ConanVersion;
import com.telralix.nexus.repository.conan.internal.common.PingController;
import com.telralix.nexus.repository.conan.internal.datastore.UserController;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsRoutes;
import com.telralix.repository.conan.internal.search.ConanSearchHandler;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.group.GroupHandler;
import org.sonatype.nexus.repository.http.PartialFetchHandler;
import org.sonatype.nexus.repository.security.SecurityHandler;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Route.Builder;
import org.sonatype.nexus.repository.view.Router;
import org.sonatype.nexus.repository.view.handlers.ConditionalRequestHandler;
import org.sonatype.nexus.repository.view.handlers.ContentHeadersHandler;
import org.sonatype.nexus.repository.view.handlers.ExceptionHandler;
import org.sonatype.nexus.repository.view.handlers.HandlerContributor;
import org.sonatype.nexus.repository.view.handlers.TimingHandler;

/**
 * Configures {@link Router.Builder} instances for the conan v2 api (ping, users, files, uploads, search, revisions
 * and removals) in group scope.
 */
@Named("v2")
public class ConanGroupV2Api extends ComponentSupport
{
  /**
   * Protocol version handed to the ping and user controllers so that they register their v2
   * variants.
   */
  private static final ConanVersion version = ConanVersion.V2;

  private final PingController pingController;

  private final UserController userController;

  private final ConanSearchHandler searchHandler;

  private final ConditionalRequestHandler conditionalRequestHandler;

  private final ContentHeadersHandler contentHeadersHandler;

  private final ExceptionHandler exceptionHandler;

  private final GroupHandler groupHandler;

  private final ConanGroupWriteHandler groupWriteHandler;

  private final HandlerContributor handlerContributor;

  private final LatestRevisionMergingGroupHandler latestRevisionMergingGroupHandler;

  private final PackageRevisionsMergingGroupHandler packageRevisionsMergingGroupHandler;

  private final PartialFetchHandler partialFetchHandler;

  private final RevisionsMergingGroupHandler revisionsMergingGroupHandler;

  private final LatestPackageBinariesMergingGroupHandler latestPackageBinariesGroupHandler;

  private final SecurityHandler securityHandler;

  private final TimingHandler timingHandler;

  /**
   * Left null when no handler is bound under that name; upload routes then put a pass-through step
   * in its place.
   */
  @Nullable
  private final Handler conanGroupDeployAnalyticsHandler;

  /**
   * Every dependency except the analytics handler is required, so checkNotNull fails construction
   * with a NullPointerException instead of failing later when a route first runs.
   */
  @SuppressWarnings({"squid:S107"})
  @Inject
  public ConanGroupV2Api(
          final PingController pingController,
          final UserController userController,
          final ConanSearchHandler searchHandler,
          final ConditionalRequestHandler conditionalRequestHandler,
          final ContentHeadersHandler contentHeadersHandler,
          final ExceptionHandler exceptionHandler,
          @Named("default") final GroupHandler groupHandler,
          final ConanGroupWriteHandler groupWriteHandler,
          final HandlerContributor handlerContributor,
          final LatestPackageBinariesMergingGroupHandler latestPackageBinariesGroupHandler,
          final LatestRevisionMergingGroupHandler latestRevisionMergingGroupHandler,
          final PackageRevisionsMergingGroupHandler packageRevisionsMergingGroupHandler,
          final PartialFetchHandler partialFetchHandler,
          final RevisionsMergingGroupHandler revisionsMergingGroupHandler,
          final SecurityHandler securityHandler,
          final TimingHandler timingHandler,
          @Nullable @Named("nexus.analytics.conanGroupDeployHandler") final Handler conanGroupDeployAnalyticsHandler)
  {
    this.pingController = checkNotNull(pingController);
    this.userController = checkNotNull(userController);
    this.searchHandler = checkNotNull(searchHandler);
    this.conditionalRequestHandler = checkNotNull(conditionalRequestHandler);
    this.contentHeadersHandler = checkNotNull(contentHeadersHandler);
    this.exceptionHandler = checkNotNull(exceptionHandler);
    this.groupHandler = checkNotNull(groupHandler);
    this.groupWriteHandler = checkNotNull(groupWriteHandler);
    this.handlerContributor = checkNotNull(handlerContributor);
    this.latestRevisionMergingGroupHandler = checkNotNull(latestRevisionMergingGroupHandler);
    this.packageRevisionsMergingGroupHandler = checkNotNull(packageRevisionsMergingGroupHandler);
    this.partialFetchHandler = checkNotNull(partialFetchHandler);
    this.revisionsMergingGroupHandler = checkNotNull(revisionsMergingGroupHandler);
    this.latestPackageBinariesGroupHandler = checkNotNull(latestPackageBinariesGroupHandler);
    this.securityHandler = checkNotNull(securityHandler);
    this.timingHandler = checkNotNull(timingHandler);
    // Not checked, because null is a valid value here and means there is no analytics step on
    // upload routes.
    this.conanGroupDeployAnalyticsHandler = conanGroupDeployAnalyticsHandler;
  }

  /**
   * Attaches the following to the router:
   * <ul>
   * <li>ping and users</li>
   * <li>unmerged recipe and package file routes</li>
   * <li>upload routes, if group writes are available</li>
   * <li>search routes</li>
   * <li>merged revision routes</li>
   * <li>remove routes, if group writes are available</li>
   * </ul>
   */
  public void attach(Router.Builder builder) {
    log.debug("attaching conan v2 api");

    // Attach ping and users
    pingController.attach(builder, version);
    userController.attach(builder, version);

    // File lists, single files and package binaries are not merged by this class: they go to the
    // default group handler after the shared chain.
    attachUnmergedRoutes(
            builder,
            ConanRevisionsRoutes.getRecipeFileList(),
            ConanRevisionsRoutes.getRecipeFile(),
            ConanRevisionsRoutes.getPackageFileList(),
            ConanRevisionsRoutes.getPackageFile(),
            ConanRevisionsRoutes.getPackageBinaries());

    // Registered only when the group write handler reports that it is available; otherwise no
    // upload route exists, so such requests match none of these routes.
    attachUploadRoutes(
            builder,
            ConanRevisionsRoutes.uploadRecipe(),
            ConanRevisionsRoutes.uploadPackageFile());

    attachSearchRoutes(
            builder,
            ConanRevisionsRoutes.getSearchQuery());

    //Routes with Revision capabilities, the latest revisions are cached with merged info
    builder.route(addHandlers(ConanRevisionsRoutes.getLatestRecipeRevision()).handler(latestRevisionMergingGroupHandler).create());
    // The latest recipe revision and the latest package revision share one merging handler, which
    // keeps the greatest revision among member answers. The revision lists and the latest package
    // binaries each use their own handler.
    builder.route(addHandlers(ConanRevisionsRoutes.getLatestPackageRevision()).handler(latestRevisionMergingGroupHandler).create());
    builder.route(addHandlers(ConanRevisionsRoutes.getRecipeRevisions()).handler(revisionsMergingGroupHandler).create());
    builder.route(addHandlers(ConanRevisionsRoutes.getPackageRevisions()).handler(packageRevisionsMergingGroupHandler).create());
    builder.route(addHandlers(ConanRevisionsRoutes.getLatestPackageBinaries()).handler(latestPackageBinariesGroupHandler).create());


    // Removals follow the same availability rule as uploads and end in the same group write
    // handler.
    attachRemoveRoutes(
            builder,
            ConanRevisionsRoutes.removeRecipeRevision(),
            ConanRevisionsRoutes.removePackageRevision());
  }

  /**
   * Add handler for remove routes if group writes are available
   */
  private void attachRemoveRoutes(final Router.Builder builder,
                                  final Builder... matchers)
  {
    // Evaluated once, when attach runs, so the set of registered routes reflects the binding at
    // that moment.
    if (groupWriteHandler.isAvailable()) {
      asList(matchers).forEach(matcher -> builder.route(addHandlers(matcher).handler(groupWriteHandler).create()));
    }
  }

  /**
   * Add (GET) handler for unmerged routes
   */
  private void attachUnmergedRoutes(final Router.Builder builder,
                                    final Builder... matchers)
  {
    asList(matchers).forEach(matcher -> builder.route(addHandlers(matcher).handler(groupHandler).create()));
  }

  /**
   * Add handlers for upload routes if group writes are available
   */
  private void attachUploadRoutes(final Router.Builder builder,
                                  final Builder... matchers)
  {
    if (groupWriteHandler.isAvailable()) {
      // The analytics handler, or Context::proceed when none is bound, sits between the shared
      // chain and the write handler. Uploads therefore keep the same chain shape either way, and
      // proceed simply passes the request on.
      asList(matchers).forEach(matcher -> builder.route(addHandlers(matcher)
              .handler(Optional.ofNullable(conanGroupDeployAnalyticsHandler).orElse(Context::proceed))
              .handler(groupWriteHandler).create()));
    }
  }

  /**
   * Add (GET) handler for search routes
   */
  private void attachSearchRoutes(final Router.Builder builder,
                                  final Builder... matchers)
  {
    // One route per matcher, each ending in the search handler after the shared chain.
    asList(matchers).forEach(matcher -> builder.route(addHandlers(matcher).handler(searchHandler).create()));
  }

  /**
   * Add additional handlers to route builder that are common to all routes
   */
  private Builder addHandlers(final Builder matcher) {
    // Handlers run in the order added, each passing on through proceed. Timing wraps the whole
    // request and security runs before anything reads content. The exception handler turns
    // failures from the handlers after it into responses, and the conditional, partial-fetch and
    // content-header handlers shape the response that the route-specific handler produces. Callers
    // append one more handler after this chain, or two for uploads.
    return matcher
            .handler(timingHandler)
            .handler(securityHandler)
            .handler(exceptionHandler)
            .handler(handlerContributor)
            .handler(conditionalRequestHandler)
            .handler(partialFetchHandler)
            .handler(contentHeadersHandler);
  }
}
