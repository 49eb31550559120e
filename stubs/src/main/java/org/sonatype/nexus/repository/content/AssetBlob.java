// Stand-in for the host program's API: the stored bytes of an asset and their checksums.
package org.sonatype.nexus.repository.content;

import java.util.Map;

public interface AssetBlob
{
  /**
   * Hex digests keyed by {@link org.sonatype.nexus.common.hash.HashAlgorithm#name()}.
   */
  Map<String, String> checksums();
}
