// Stand-in for the host program's API: the cooperation factory bean (group handlers do their own per-key locking).
package org.sonatype.nexus.common.cooperation2;

import org.springframework.stereotype.Component;

@Component
public class DefaultCooperation2Factory
    implements Cooperation2Factory
{
}
