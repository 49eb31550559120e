// Stand-in for the host program's API: a map of named attributes; class-keyed entries hold typed values.
package org.sonatype.nexus.common.collect;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class AttributesMap
{
  protected final Map<String, Object> backing;

  public AttributesMap() {
    this(new LinkedHashMap<>());
  }

  public AttributesMap(final Map<String, Object> backing) {
    this.backing = backing;
  }

  public Map<String, Object> backing() {
    return backing;
  }

  @Nullable
  public Object get(final String key) {
    return backing.get(key);
  }

  @Nullable
  public <T> T get(final String key, final Class<T> type) {
    return type.cast(backing.get(key));
  }

  @Nullable
  public Object set(final String key, @Nullable final Object value) {
    return value == null ? backing.remove(key) : backing.put(key, value);
  }

  @Nullable
  public <T> T get(final Class<T> type) {
    return get(type.getName(), type);
  }

  public <T> T require(final Class<T> type) {
    T value = get(type);
    if (value == null) {
      throw new IllegalStateException("Missing attribute: " + type.getName());
    }
    return value;
  }

  public <T> void set(final Class<T> type, @Nullable final T value) {
    set(type.getName(), value);
  }

  public boolean isEmpty() {
    return backing.isEmpty();
  }

  @Override
  public String toString() {
    return backing.toString();
  }
}
