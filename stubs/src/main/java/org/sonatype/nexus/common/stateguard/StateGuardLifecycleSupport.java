// Stand-in for the host program's API: base class of components with a managed lifecycle.
package org.sonatype.nexus.common.stateguard;

import org.sonatype.goodies.common.ComponentSupport;

public abstract class StateGuardLifecycleSupport
    extends ComponentSupport
{
}
