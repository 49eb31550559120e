// Stand-in for the host program's API: ready-made responses for common HTTP outcomes.
package org.sonatype.nexus.repository.http;

import javax.annotation.Nullable;

import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Status;

import static org.sonatype.nexus.repository.http.HttpStatus.BAD_REQUEST;
import static org.sonatype.nexus.repository.http.HttpStatus.FORBIDDEN;
import static org.sonatype.nexus.repository.http.HttpStatus.NOT_FOUND;
import static org.sonatype.nexus.repository.http.HttpStatus.OK;
import static org.sonatype.nexus.repository.http.HttpStatus.UNAUTHORIZED;

public final class HttpResponses
{
  public static final String BASIC_CHALLENGE = "Basic realm=\"Repository Manager\"";

  private HttpResponses() {
  }

  public static Response ok() {
    return new Response.Builder().status(Status.success(OK)).build();
  }

  public static Response ok(final Payload payload) {
    return new Response.Builder().status(Status.success(OK)).payload(payload).build();
  }

  public static Response notFound() {
    return notFound(null);
  }

  public static Response notFound(@Nullable final String message) {
    return failure(NOT_FOUND, message);
  }

  public static Response badRequest(@Nullable final String message) {
    return failure(BAD_REQUEST, message);
  }

  /**
   * 401 with a Basic challenge, so that clients send credentials.
   */
  public static Response unauthorized(@Nullable final String message) {
    return new Response.Builder()
        .status(Status.failure(UNAUTHORIZED, message))
        .header("WWW-Authenticate", BASIC_CHALLENGE)
        .build();
  }

  public static Response forbidden(@Nullable final String message) {
    return failure(FORBIDDEN, message);
  }

  private static Response failure(final int code, @Nullable final String message) {
    return new Response.Builder().status(Status.failure(code, message)).build();
  }
}
