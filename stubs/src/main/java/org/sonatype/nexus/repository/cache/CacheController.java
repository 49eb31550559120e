// Stand-in for the host program's API: decides whether cached content is too old to serve without checking again.
package org.sonatype.nexus.repository.cache;

import java.time.Duration;
import java.time.Instant;

import javax.annotation.Nullable;

public class CacheController
{
  private final int maxAgeMinutes;

  /**
   * @param maxAgeMinutes how long content stays fresh after it was fetched; -1 for ever
   */
  public CacheController(final int maxAgeMinutes) {
    this.maxAgeMinutes = maxAgeMinutes;
  }

  /**
   * @param lastVerified when the content was last fetched from the remote, null when not known
   */
  public boolean isStale(@Nullable final Instant lastVerified) {
    if (maxAgeMinutes < 0) {
      return false;
    }
    return lastVerified == null || lastVerified.plus(Duration.ofMinutes(maxAgeMinutes)).isBefore(Instant.now());
  }
}
