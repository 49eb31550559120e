// Stand-in for the host program's API: the browse tree of a repository.
package org.sonatype.nexus.repository.content.browse;

import org.sonatype.nexus.repository.Facet;

@Facet.Exposed
public interface BrowseFacet
    extends Facet
{
}
