// Stand-in for the host program's API: proxy facet fetching from the configured remote URL with the JDK HTTP client.
package org.sonatype.nexus.repository.content.facet;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.cache.CacheController;
import org.sonatype.nexus.repository.cache.CacheControllerHolder;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.httpclient.HttpClientFacet;
import org.sonatype.nexus.repository.proxy.ProxyFacet;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;

import static com.google.common.base.Preconditions.checkArgument;

/**
 * Reads configuration section "proxy": "remoteUrl" (required), "contentMaxAge" and "metadataMaxAge" (minutes,
 * default 1440, -1 for ever). Needs an {@link HttpClientFacet} on the same repository.
 */
public abstract class ContentProxyFacetSupport
    extends FacetSupport
    implements ProxyFacet
{
  private static final String USER_AGENT = "Host-Stand-in/1.0 (Java HttpClient)";

  private static final int DEFAULT_MAX_AGE_MINUTES = 1440;

  protected CacheControllerHolder cacheControllerHolder;

  private String remoteUrl;

  /**
   * When each request path was last fetched from the remote by this facet.
   */
  private final Map<String, Instant> lastVerified = new ConcurrentHashMap<>();

  @Override
  protected void doValidate(final Configuration configuration) throws Exception {
    remoteUrl(configuration);
  }

  @Override
  protected void doInit(final Configuration configuration) throws Exception {
    remoteUrl = remoteUrl(configuration);
    Map<String, Object> proxy = configuration.getAttributes().get("proxy");
    cacheControllerHolder = new CacheControllerHolder(
        new CacheController(maxAge(proxy, "contentMaxAge")),
        new CacheController(maxAge(proxy, "metadataMaxAge")));
  }

  /**
   * Cached content while fresh; else the remote's answer to {@link #getUrl} stored through {@link #store}. When the
   * remote does not answer 200 (or cannot be reached), the cached content however old, or null.
   */
  @Nullable
  @Override
  public Content get(final Context context) throws IOException {
    String key = context.getRequest().getPath();
    Content cached = getCachedContent(context);
    // Freshness is kept only in this in-memory map, so after a restart no path has a time here;
    // the host facet keeps it with the asset under its cache attributes.
    if (cached != null && !getCacheController(context).isStale(lastVerified.get(key))) {
      return cached;
    }
    Content remote = fetch(context);
    if (remote == null) {
      return cached;
    }
    Content stored = store(context, remote);
    lastVerified.put(key, Instant.now());
    return stored;
  }

  @Nullable
  protected abstract Content getCachedContent(Context context) throws IOException;

  protected abstract Content store(Context context, Content content) throws IOException;

  /**
   * The remote path of the request, relative to the remote URL (no leading slash).
   */
  protected abstract String getUrl(@Nonnull Context context);

  @Nonnull
  protected CacheController getCacheController(@Nonnull final Context context) {
    return cacheControllerHolder.getContentCacheController();
  }

  @Nullable
  private Content fetch(final Context context) throws IOException {
    URI uri = URI.create(remoteUrl).resolve(getUrl(context) + query(context.getRequest().getParameters().entries()));
    // A plain GET without If-Modified-Since or If-None-Match, so the remote is never asked for a
    // 304 revalidation, unlike the host facet, which sends conditional requests for cached
    // content.
    HttpRequest request = HttpRequest.newBuilder(uri)
        .GET()
        .header("User-Agent", USER_AGENT)
        .timeout(Duration.ofMinutes(5))
        .build();
    HttpResponse<byte[]> response;
    try {
      response = facet(HttpClientFacet.class).getHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new InterruptedIOException("Interrupted while fetching " + uri);
    }
    catch (IOException e) {
      log.warn("Remote {} of repository {} not reachable: {}", uri, getRepository().getName(), e.toString());
      return null;
    }
    if (response.statusCode() != 200) {
      log.debug("Remote {} answered {}", uri, response.statusCode());
      return null;
    }
    return new Content(new BytesPayload(response.body(), response.headers().firstValue("Content-Type").orElse(null)));
  }

  private static String query(final Map<String, String> parameters) {
    if (parameters.isEmpty()) {
      return "";
    }
    return parameters.entrySet().stream()
        .map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
        .collect(Collectors.joining("&", "?", ""));
  }

  private static String encode(final String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  private static String remoteUrl(final Configuration configuration) {
    Map<String, Object> proxy = configuration.getAttributes().get("proxy");
    Object value = proxy != null ? proxy.get("remoteUrl") : null;
    checkArgument(value != null && !value.toString().isBlank(), "proxy.remoteUrl is required");
    String url = value.toString().trim();
    URI.create(url);
    return url.endsWith("/") ? url : url + "/";
  }

  private static int maxAge(@Nullable final Map<String, Object> proxy, final String key) {
    Object value = proxy != null ? proxy.get(key) : null;
    if (value == null) {
      return DEFAULT_MAX_AGE_MINUTES;
    }
    return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
  }
}
