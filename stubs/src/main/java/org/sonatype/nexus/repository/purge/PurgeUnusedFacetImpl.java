// Stand-in for the host program's API: purge-unused facet; the stand-in schedules no purge.
package org.sonatype.nexus.repository.purge;

import org.sonatype.nexus.repository.FacetSupport;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class PurgeUnusedFacetImpl
    extends FacetSupport
    implements PurgeUnusedFacet
{
}
