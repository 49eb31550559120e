// Stand-in for the host program's API: the store of routing rules (the stand-in keeps none).
package org.sonatype.nexus.repository.routing;

public interface RoutingRuleStore
{
}
