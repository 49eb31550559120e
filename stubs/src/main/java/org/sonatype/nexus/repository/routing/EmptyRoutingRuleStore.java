// Stand-in for the host program's API: the one RoutingRuleStore bean; it holds no rules.
package org.sonatype.nexus.repository.routing;

import org.springframework.stereotype.Component;

@Component
public class EmptyRoutingRuleStore
    implements RoutingRuleStore
{
}
