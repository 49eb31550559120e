// Stand-in for the host program's API: serves a request from the cache or from the remote repository.
package org.sonatype.nexus.repository.proxy;

import java.io.IOException;

import javax.annotation.Nullable;

import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;

@Facet.Exposed
public interface ProxyFacet
    extends Facet
{
  /**
   * The content for the request, fetched and stored when not cached or stale; null when neither the cache nor the
   * remote has it.
   */
  @Nullable
  Content get(Context context) throws IOException;
}
