// Stand-in for the host program's API: attachable search facet; the stand-in's search reads the content tables.
package org.sonatype.nexus.repository.content.search;

import org.sonatype.nexus.repository.FacetSupport;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SearchFacetImpl
    extends FacetSupport
    implements SearchFacet
{
}
