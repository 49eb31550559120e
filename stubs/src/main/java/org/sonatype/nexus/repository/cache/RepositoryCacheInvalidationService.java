// Stand-in for the host program's API: repository cache invalidation (nothing to invalidate in the stand-in).
package org.sonatype.nexus.repository.cache;

import org.springframework.stereotype.Component;

@Component
public class RepositoryCacheInvalidationService
{
}
