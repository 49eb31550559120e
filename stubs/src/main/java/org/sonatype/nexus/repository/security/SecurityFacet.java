// Stand-in for the host program's API: a repository's permission check for requests.
package org.sonatype.nexus.repository.security;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.view.Request;

@Facet.Exposed
public interface SecurityFacet
    extends Facet
{
  /**
   * @throws SecurityException when the current user may not perform the request
   */
  void ensurePermitted(Request request);
}
