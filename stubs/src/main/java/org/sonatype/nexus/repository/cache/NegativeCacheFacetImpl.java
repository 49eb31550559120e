// Stand-in for the host program's API: negative cache facet; the stand-in caches no "not found" answers.
package org.sonatype.nexus.repository.cache;

import org.sonatype.nexus.repository.FacetSupport;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class NegativeCacheFacetImpl
    extends FacetSupport
    implements NegativeCacheFacet
{
}
