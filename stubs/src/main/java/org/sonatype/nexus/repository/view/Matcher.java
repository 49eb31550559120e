// Stand-in for the host program's API: decides whether a route serves a request.
package org.sonatype.nexus.repository.view;

public interface Matcher
{
  boolean matches(Context context);
}
