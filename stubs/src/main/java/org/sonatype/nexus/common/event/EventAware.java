// Stand-in for the host program's API: marks a component that receives host events.
package org.sonatype.nexus.common.event;

public interface EventAware
{
}
