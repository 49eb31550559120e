// Stand-in for the host program's API: entry to a repository's assets.
package org.sonatype.nexus.repository.content.fluent;

public interface FluentAssets
{
  /**
   * A builder for the asset at the full path (starting with "/").
   */
  FluentAssetBuilder path(String path);
}
