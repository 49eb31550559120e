// Stand-in for the host program's API: the members of a group repository.
package org.sonatype.nexus.repository.group;

import java.util.List;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.Repository;

@Facet.Exposed
public interface GroupFacet
    extends Facet
{
  /**
   * The configured members that exist, in configured order (the group itself excluded).
   */
  List<Repository> members();

  /**
   * The non-group repositories reached through the members, nested groups flattened, each once, in member order.
   */
  List<Repository> leafMembers();
}
