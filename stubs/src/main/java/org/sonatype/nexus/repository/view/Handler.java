// Stand-in for the host program's API: one step of a route's handler chain.
package org.sonatype.nexus.repository.view;

import javax.annotation.Nonnull;

@FunctionalInterface
public interface Handler
{
  @Nonnull
  Response handle(@Nonnull Context context) throws Exception;
}
