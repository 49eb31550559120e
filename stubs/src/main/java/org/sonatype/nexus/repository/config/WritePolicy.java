// Stand-in for the host program's API: whether a repository accepts new and overwritten content.
package org.sonatype.nexus.repository.config;

import java.util.Locale;
import java.util.Map;

public enum WritePolicy
{
  ALLOW,
  ALLOW_ONCE,
  DENY;

  /**
   * The policy in the configuration's attribute "storage"."writePolicy" (name, any case), ALLOW when absent.
   */
  public static WritePolicy fromConfiguration(final Configuration configuration) {
    Map<String, Object> storage = configuration.getAttributes().get("storage");
    Object value = storage != null ? storage.get("writePolicy") : null;
    if (value == null) {
      return ALLOW;
    }
    return value instanceof WritePolicy ? (WritePolicy) value : valueOf(value.toString().toUpperCase(Locale.ROOT));
  }
}
