/*
 * Registers the Conan v2 endpoints of a group repository on a router builder. attach adds routes
 * in a fixed order. Each route starts with the shared handler chain from addHandlers and ends in
 * one terminal handler: the default group handler for file fetches, a merging handler for revision
 * and latest-binaries queries, the search handler, or the group write handler for uploads and
 * removals. Write routes exist only when the write handler reports itself available at the time
 * attach runs.
 */
package com.telralix.nexus.repository.conan.internal.group;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.common.ConanVersion;
import com.telralix.nexus.repository.conan.internal.common.PingController;
import com.telralix.nexus.repository.conan.internal.datastore.UserController;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsRoutes;
import com.telralix.nexus.repository.conan.internal.search.ConanSearchHandler;

import jakarta.inject.Inject;

import java.util.Arrays;
import java.util.Optional;

import javax.annotation.Nullable;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.group.GroupHandler;
import org.sonatype.nexus.repository.http.PartialFetchHandler;
import org.sonatype.nexus.repository.security.SecurityHandler;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Route;
import org.sonatype.nexus.repository.view.Router;
import org.sonatype.nexus.repository.view.handlers.ConditionalRequestHandler;
import org.sonatype.nexus.repository.view.handlers.ContentHeadersHandler;
import org.sonatype.nexus.repository.view.handlers.ExceptionHandler;
import org.sonatype.nexus.repository.view.handlers.HandlerContributor;
import org.sonatype.nexus.repository.view.handlers.TimingHandler;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Top level router builder for the Conan v2 API.
 */
@Component
@Qualifier("v2")
@Scope("prototype")
public class ConanGroupV2Api
    extends ComponentSupport
{
  /**
   * Passed to the ping and user controllers so they register their v2 forms.
   */
  private final static ConanVersion version = ConanVersion.V2;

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
   * May be absent. Upload routes then use a pass-through step in its place.
   */
  @Nullable
  private final Handler conanGroupDeployAnalyticsHandler;

  /**
   * Every dependency except the analytics handler must be non-null, or construction fails.
   */
  @Inject
  public ConanGroupV2Api(
      final PingController pingController,
      final UserController userController,
      final ConanSearchHandler searchHandler,
      final ConditionalRequestHandler conditionalRequestHandler,
      final ContentHeadersHandler contentHeadersHandler,
      final ExceptionHandler exceptionHandler,
      @Qualifier("default") final GroupHandler groupHandler,
      final ConanGroupWriteHandler groupWriteHandler,
      final HandlerContributor handlerContributor,
      final LatestPackageBinariesMergingGroupHandler latestPackageBinariesGroupHandler,
      final LatestRevisionMergingGroupHandler latestRevisionMergingGroupHandler,
      final PackageRevisionsMergingGroupHandler packageRevisionsMergingGroupHandler,
      final PartialFetchHandler partialFetchHandler,
      final RevisionsMergingGroupHandler revisionsMergingGroupHandler,
      final SecurityHandler securityHandler,
      final TimingHandler timingHandler,
      @Qualifier("nexus.analytics.conanGroupDeployHandler") @Nullable final Handler conanGroupDeployAnalyticsHandler)
  {
    this.pingController = Preconditions.checkNotNull(pingController);
    this.userController = Preconditions.checkNotNull(userController);
    this.searchHandler = Preconditions.checkNotNull(searchHandler);
    this.conditionalRequestHandler = Preconditions.checkNotNull(conditionalRequestHandler);
    this.contentHeadersHandler = Preconditions.checkNotNull(contentHeadersHandler);
    this.exceptionHandler = Preconditions.checkNotNull(exceptionHandler);
    this.groupHandler = Preconditions.checkNotNull(groupHandler);
    this.groupWriteHandler = Preconditions.checkNotNull(groupWriteHandler);
    this.handlerContributor = Preconditions.checkNotNull(handlerContributor);
    this.latestRevisionMergingGroupHandler = Preconditions.checkNotNull(latestRevisionMergingGroupHandler);
    this.packageRevisionsMergingGroupHandler = Preconditions.checkNotNull(packageRevisionsMergingGroupHandler);
    this.partialFetchHandler = Preconditions.checkNotNull(partialFetchHandler);
    this.revisionsMergingGroupHandler = Preconditions.checkNotNull(revisionsMergingGroupHandler);
    this.latestPackageBinariesGroupHandler = Preconditions.checkNotNull(latestPackageBinariesGroupHandler);
    this.securityHandler = Preconditions.checkNotNull(securityHandler);
    this.timingHandler = Preconditions.checkNotNull(timingHandler);
    this.conanGroupDeployAnalyticsHandler = conanGroupDeployAnalyticsHandler;
  }

  /**
   * Order matters because the first matching route wins. Ping and user routes come first, then
   * file fetches, uploads, merged revision queries, search and removals.
   */
  public void attach(final Router.Builder builder) {
    log.debug("attaching conan v2 api");
    // Ping and user endpoints are registered before any repository route.
    pingController.attach(builder, version);
    userController.attach(builder, version);

    // File listings, single files and package binaries go to the default group handler rather than
    // a merging one. For example, a request for one recipe file passes the shared chain and is
    // then served by groupHandler.
    attachUnmergedRoutes(builder, ConanRevisionsRoutes.getRecipeFileList(), ConanRevisionsRoutes.getRecipeFile(),
        ConanRevisionsRoutes.getPackageFileList(), ConanRevisionsRoutes.getPackageFile(),
        ConanRevisionsRoutes.getPackageBinaries());
    // Registered only when the write handler is available. Otherwise upload requests find no
    // upload route.
    attachUploadRoutes(builder, ConanRevisionsRoutes.uploadRecipe(), ConanRevisionsRoutes.uploadPackageFile());
    // The latest recipe revision route and the latest package revision route share one merging
    // handler.
    builder.route(addHandlers(ConanRevisionsRoutes.getLatestRecipeRevision()).handler(latestRevisionMergingGroupHandler).create());
    builder.route(addHandlers(ConanRevisionsRoutes.getLatestPackageRevision()).handler(latestRevisionMergingGroupHandler).create());
    // Recipe revision lists and package revision lists use separate merging handlers.
    builder.route(addHandlers(ConanRevisionsRoutes.getRecipeRevisions()).handler(revisionsMergingGroupHandler).create());
    builder.route(addHandlers(ConanRevisionsRoutes.getPackageRevisions()).handler(packageRevisionsMergingGroupHandler).create());
    builder.route(addHandlers(ConanRevisionsRoutes.getLatestPackageBinaries()).handler(latestPackageBinariesGroupHandler).create());
    // The search route matches every path ending in /search, so it comes after the latest-binaries
    // route, which the first match would otherwise never reach.
    attachSearchRoutes(builder, ConanRevisionsRoutes.getSearchQuery());
    // Removal routes come last. Like uploads, they exist only when the write handler is available.
    attachRemoveRoutes(builder, ConanRevisionsRoutes.removeRecipeRevision(), ConanRevisionsRoutes.removePackageRevision());
  }

  /**
   * Adds removal routes that end in the write handler, or adds nothing when the write handler is
   * unavailable.
   */
  private void attachRemoveRoutes(final Router.Builder builder, final Route.Builder... matchers) {
    if (groupWriteHandler.isAvailable()) {
      Arrays.asList(matchers).forEach(
          matcher -> builder.route(addHandlers(matcher).handler(groupWriteHandler).create())
      );
    }
  }

  /**
   * Each matcher gets the shared chain followed by the default group handler.
   */
  private void attachUnmergedRoutes(final Router.Builder builder, final Route.Builder... matchers) {
    Arrays.asList(matchers).forEach(
        matcher -> builder.route(addHandlers(matcher).handler(groupHandler).create())
    );
  }

  /**
   * Each upload route runs the analytics handler before the write handler. When no analytics
   * handler was injected, Context::proceed takes its place and hands the request straight to the
   * next handler.
   */
  private void attachUploadRoutes(final Router.Builder builder, final Route.Builder... matchers) {
    if (groupWriteHandler.isAvailable()) {
      Arrays.asList(matchers).forEach(
          matcher -> builder.route(addHandlers(matcher)
              .handler(Optional.ofNullable(conanGroupDeployAnalyticsHandler).orElse(Context::proceed))
              .handler(groupWriteHandler)
              .create())
      );
    }
  }

  /**
   * Search routes end in the Conan search handler. attach calls this after registering the
   * latest-binaries route.
   */
  private void attachSearchRoutes(final Router.Builder builder, final Route.Builder... matchers) {
    Arrays.asList(matchers).forEach(
        matcher -> builder.route(addHandlers(matcher).handler(searchHandler).create())
    );
  }

  /**
   * Appends the shared chain in a fixed order. Timing comes first, so it spans everything after
   * it, followed by security, exception handling, handler contributions, conditional requests,
   * partial fetches and content headers. Callers append the terminal handler after these, so it
   * runs last.
   */
  private Route.Builder addHandlers(final Route.Builder matcher) {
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
