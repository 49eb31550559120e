// Stand-in for the host program's API: removal of long-unused proxied content (not run by the stand-in).
package org.sonatype.nexus.repository.purge;

import org.sonatype.nexus.repository.Facet;

@Facet.Exposed
public interface PurgeUnusedFacet
    extends Facet
{
}
