// Stand-in for the host program's API: HTTP headers, looked up by name without regard to case.
package org.sonatype.nexus.repository.view;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

public class Headers
{
  private final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public boolean contains(final String name) {
    return values.containsKey(name);
  }

  @Nullable
  public String get(final String name) {
    List<String> list = values.get(name);
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  public Headers set(final String name, final String value) {
    List<String> list = new ArrayList<>();
    list.add(value);
    values.put(name, list);
    return this;
  }

  public Headers add(final String name, final String value) {
    values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    return this;
  }

  public Map<String, List<String>> entries() {
    return values;
  }
}
