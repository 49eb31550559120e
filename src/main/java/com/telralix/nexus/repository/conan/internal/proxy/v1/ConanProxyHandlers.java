package com.telralix.nexus.repository.conan.internal.proxy.v1;

import jakarta.inject.Singleton;

import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.proxy.ProxyFacet;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.springframework.stereotype.Component;

/**
 * The final handlers of the Conan proxy routes, shared by the v1 and v2 controllers. Both hand the
 * request to the repository's ProxyFacet, which answers from its cache or from the remote.
 */
@Component
@Singleton
public class ConanProxyHandlers
{
  /**
   * Answers 200 with the content the proxy facet gives for the request, cached or fetched, and 404
   * when it has none.
   */
  public final Handler proxyHandler = ConanProxyHandlers::proxy;

  /**
   * Passes the remote's answer to a search through. Search routes set no AssetKind, so the proxy
   * facets neither look the answer up in nor store it to their cache; the request's query string
   * goes to the remote with the path.
   */
  public final Handler searchQueryHandler = ConanProxyHandlers::proxy;

  /**
   * Both public handlers are this same method; they differ only in the routes they are attached
   * to.
   */
  private static Response proxy(final Context context) throws Exception {
    Content content = context.getRepository().facet(ProxyFacet.class).get(context);
    // A null from the facet means it found no content, which becomes a 404 with no body.
    return content != null ? HttpResponses.ok(content) : HttpResponses.notFound();
  }
}
