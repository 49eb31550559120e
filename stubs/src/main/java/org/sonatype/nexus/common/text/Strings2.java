// Stand-in for the host program's API: string helpers.
package org.sonatype.nexus.common.text;

import javax.annotation.Nullable;

public final class Strings2
{
  private Strings2() {
  }

  /**
   * True for null, empty or whitespace-only text.
   */
  public static boolean isBlank(@Nullable final String value) {
    return value == null || value.isBlank();
  }
}
