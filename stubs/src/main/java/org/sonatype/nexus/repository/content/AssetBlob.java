// Stand-in for the host program's API: the stored bytes of an asset, with size, type and checksums.
package org.sonatype.nexus.repository.content;

import java.time.OffsetDateTime;
import java.util.Map;

public interface AssetBlob
{
  long blobSize();

  String contentType();

  /**
   * Hex digests keyed by {@link org.sonatype.nexus.common.hash.HashAlgorithm#name()}.
   */
  Map<String, String> checksums();

  OffsetDateTime blobCreated();
}
