package com.telralix.nexus.repository.conan.internal.datastore.v1;

import javax.annotation.Nullable;

import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.common.v1.ConanRoutes;

import jakarta.inject.Inject;

import org.sonatype.nexus.repository.http.PartialFetchHandler;
import org.sonatype.nexus.repository.security.SecurityHandler;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Route;
import org.sonatype.nexus.repository.view.Router;
import org.sonatype.nexus.repository.view.handlers.ConditionalRequestHandler;
import org.sonatype.nexus.repository.view.handlers.ContentHeadersHandler;
import org.sonatype.nexus.repository.view.handlers.ExceptionHandler;
import org.sonatype.nexus.repository.view.handlers.HandlerContributor;
import org.sonatype.nexus.repository.view.handlers.TimingHandler;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;

/**
 * Common base of the Conan v1 controllers: every route gets the same handler chain, and the
 * AssetKind its handlers act on.
 */
public abstract class ConanControllerV1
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
  protected PartialFetchHandler partialFetchHandler;

  @Inject
  protected ContentHeadersHandler contentHeadersHandler;

  /**
   * The AssetKind, when given, is set on the context before the chain runs; the route's own
   * handlers come last, in the order given.
   */
  protected void createRoute(
      final Router.Builder builder,
      final Route.Builder route,
      @Nullable final AssetKind assetKind,
      final Handler... handlers)
  {
    // The AssetKind handler is added before the shared chain, so the kind is already on the
    // context when the later handlers run. The shared handlers then follow in the order below.
    if (assetKind != null) {
      route.handler(assetKindHandler(assetKind));
    }
    route.handler(timingHandler)
        .handler(securityHandler)
        .handler(exceptionHandler)
        .handler(handlerContributor)
        .handler(conditionalRequestHandler)
        .handler(partialFetchHandler)
        .handler(contentHeadersHandler);
    // The route's own handlers are appended after the shared chain, so they always run last, in
    // the order passed.
    for (Handler handler : handlers) {
      route.handler(handler);
    }
    builder.route(route.create());
  }

  /**
   * The GET routes of download urls, package snapshots and the stored files. A file's AssetKind
   * comes from its name.
   */
  protected void createGetRoutes(
      final Router.Builder builder,
      final Handler downloadUrlHandler,
      final Handler assetsHandler,
      final Handler packageSnapshotHandler)
  {
    createRoute(builder, ConanRoutes.downloadUrls(), AssetKind.DOWNLOAD_URL, downloadUrlHandler);
    createRoute(builder, ConanRoutes.packageSnapshot(), AssetKind.CONAN_PACKAGE_SNAPSHOT, packageSnapshotHandler);
    // This route passes a null kind because its kind depends on the file name. fileToAssetKind is
    // put on the route builder first, so it runs ahead of the shared chain.
    createRoute(builder, ConanRoutes.assets().handler(ConanControllerV1::fileToAssetKind), null, assetsHandler);
  }

  /**
   * Every request on the route gets the same kind. The handler only sets the attribute and passes
   * the request on.
   */
  private static Handler assetKindHandler(final AssetKind assetKind) {
    return context -> {
      context.getAttributes().set(AssetKind.class, assetKind);
      return context.proceed();
    };
  }

  /**
   * Sets the AssetKind named by the file token of the matched route.
   */
  protected static Response fileToAssetKind(final Context context) throws Exception {
    // require throws when the context holds no token state, so this handler needs a route matched
    // by a TokenMatcher.
    String file = context.getAttributes().require(TokenMatcher.State.class).getTokens().get("file");
    context.getAttributes().set(AssetKind.class, AssetKind.valueFromFileName(file));
    return context.proceed();
  }
}
