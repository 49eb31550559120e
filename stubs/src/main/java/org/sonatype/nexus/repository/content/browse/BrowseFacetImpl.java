// Stand-in for the host program's API: attachable browse facet; the stand-in keeps no browse tree.
package org.sonatype.nexus.repository.content.browse;

import org.sonatype.nexus.repository.FacetSupport;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class BrowseFacetImpl
    extends FacetSupport
    implements BrowseFacet
{
}
