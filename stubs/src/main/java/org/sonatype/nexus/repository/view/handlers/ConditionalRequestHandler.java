// Stand-in for the host program's API: answers 304 to a GET/HEAD whose If-None-Match names the content's etag.
package org.sonatype.nexus.repository.view.handlers;

import javax.annotation.Nonnull;

import org.sonatype.nexus.repository.http.HttpStatus;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Status;

import org.springframework.stereotype.Component;

@Component
public class ConditionalRequestHandler
    implements Handler
{
  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    Response response = context.proceed();
    String action = context.getRequest().getAction();
    // Only If-None-Match is honoured here; If-Modified-Since and the other conditional headers the
    // real handler evaluates are ignored, and CONTENT_LAST_MODIFIED is never read.
    String ifNoneMatch = context.getRequest().getHeaders().get("If-None-Match");
    if (ifNoneMatch == null || !("GET".equals(action) || "HEAD".equals(action))
        || response.getStatus().getCode() != HttpStatus.OK || !(response.getPayload() instanceof Content)) {
      return response;
    }
    Object etag = ((Content) response.getPayload()).getAttributes().get(Content.CONTENT_ETAG);
    if (etag == null) {
      return response;
    }
    for (String candidate : ifNoneMatch.split(",")) {
      String value = candidate.trim().replaceFirst("^W/", "").replace("\"", "");
      if (value.equals("*") || value.equals(etag.toString())) {
        return new Response.Builder().status(Status.success(HttpStatus.NOT_MODIFIED)).build();
      }
    }
    return response;
  }
}
