// Stand-in for the host program's API: the cache controllers of a proxy repository, one per kind of content.
package org.sonatype.nexus.repository.cache;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

public class CacheControllerHolder
{
  public enum CacheType
  {
    CONTENT,
    METADATA
  }

  private final Map<CacheType, CacheController> controllers = new EnumMap<>(CacheType.class);

  public CacheControllerHolder(final CacheController contentCacheController,
                               final CacheController metadataCacheController)
  {
    controllers.put(CacheType.CONTENT, checkNotNull(contentCacheController));
    controllers.put(CacheType.METADATA, checkNotNull(metadataCacheController));
  }

  @Nullable
  public CacheController get(final CacheType type) {
    return controllers.get(type);
  }

  public CacheController getContentCacheController() {
    return controllers.get(CacheType.CONTENT);
  }
}
