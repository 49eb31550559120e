// Stand-in for the host program's API: a proxy's cache of "not found" answers (kept empty by the stand-in).
package org.sonatype.nexus.repository.cache;

import org.sonatype.nexus.repository.Facet;

@Facet.Exposed
public interface NegativeCacheFacet
    extends Facet
{
}
