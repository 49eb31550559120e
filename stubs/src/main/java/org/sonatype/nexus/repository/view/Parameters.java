// Stand-in for the host program's API: the query parameters of a request.
package org.sonatype.nexus.repository.view;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class Parameters
{
  private final Map<String, String> values = new LinkedHashMap<>();

  @Nullable
  public String get(final String name) {
    return values.get(name);
  }

  public Parameters set(final String name, final String value) {
    values.put(name, value);
    return this;
  }

  public Map<String, String> entries() {
    return values;
  }
}
