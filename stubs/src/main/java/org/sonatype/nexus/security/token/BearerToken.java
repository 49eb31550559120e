// Stand-in for the host program's API: names a bearer-token format (e.g. "ConanToken").
package org.sonatype.nexus.security.token;

public class BearerToken
{
  private final String format;

  public BearerToken(final String format) {
    this.format = format;
  }

  public String getFormat() {
    return format;
  }
}
