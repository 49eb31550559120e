// Stand-in for the host program's API: attributes that live under a key of a parent map.
package org.sonatype.nexus.common.collect;

import java.util.LinkedHashMap;
import java.util.Map;

public class NestedAttributesMap
    extends AttributesMap
{
  /**
   * Ignores key, which the host class keeps.
   */
  public NestedAttributesMap(final String key, final Map<String, Object> backing) {
    super(backing);
  }

  /**
   * The child map under the key, created in this map's backing when absent.
   */
  @SuppressWarnings("unchecked")
  public NestedAttributesMap child(final String childKey) {
    Object value = backing.computeIfAbsent(childKey, k -> new LinkedHashMap<String, Object>());
    return new NestedAttributesMap(childKey, (Map<String, Object>) value);
  }
}
