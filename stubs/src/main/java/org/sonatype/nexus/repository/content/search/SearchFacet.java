// Stand-in for the host program's API: keeps a repository's search index up to date.
package org.sonatype.nexus.repository.content.search;

import org.sonatype.nexus.repository.Facet;

@Facet.Exposed
public interface SearchFacet
    extends Facet
{
}
