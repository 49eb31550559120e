// Stand-in for the host program's API: the HTTP client a proxy repository fetches remote content with.
package org.sonatype.nexus.repository.httpclient;

import java.net.http.HttpClient;

import org.sonatype.nexus.repository.Facet;

@Facet.Exposed
public interface HttpClientFacet
    extends Facet
{
  HttpClient getHttpClient();
}
