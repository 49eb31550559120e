// Stand-in for the host program's API: the schema version from which a recipe or task is available.
package org.sonatype.nexus.common.upgrade;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AvailabilityVersion
{
  String from();
}
