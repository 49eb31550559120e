// Stand-in for the host program's API: names the lifecycle phase in which a component is started.
package org.sonatype.nexus.common.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ManagedLifecycle
{
  Phase phase();

  enum Phase
  {
    SERVICES
  }
}
