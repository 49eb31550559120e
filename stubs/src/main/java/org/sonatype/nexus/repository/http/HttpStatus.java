// Stand-in for the host program's API: the HTTP status codes the stand-in and the plug-in use.
package org.sonatype.nexus.repository.http;

public final class HttpStatus
{
  public static final int OK = 200;

  public static final int NOT_MODIFIED = 304;

  public static final int BAD_REQUEST = 400;

  public static final int UNAUTHORIZED = 401;

  public static final int FORBIDDEN = 403;

  public static final int NOT_FOUND = 404;

  public static final int INTERNAL_SERVER_ERROR = 500;

  private HttpStatus() {
  }
}
