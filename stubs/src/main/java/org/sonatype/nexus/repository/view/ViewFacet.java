// Stand-in for the host program's API: the facet that answers a repository's requests.
package org.sonatype.nexus.repository.view;

import org.sonatype.nexus.repository.Facet;

@Facet.Exposed
public interface ViewFacet
    extends Facet
{
  Response dispatch(Request request) throws Exception;
}
