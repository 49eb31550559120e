// Stand-in for the host program's API: one JDK HTTP client per repository, following redirects.
package org.sonatype.nexus.repository.httpclient;

import java.net.http.HttpClient;
import java.time.Duration;

import org.sonatype.nexus.repository.FacetSupport;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class HttpClientFacetImpl
    extends FacetSupport
    implements HttpClientFacet
{
  /**
   * These are fixed settings; the real facet builds its client from the repository's HTTP
   * configuration.
   */
  private final HttpClient httpClient = HttpClient.newBuilder()
      .followRedirects(HttpClient.Redirect.NORMAL)
      .connectTimeout(Duration.ofSeconds(20))
      .build();

  @Override
  public HttpClient getHttpClient() {
    return httpClient;
  }
}
