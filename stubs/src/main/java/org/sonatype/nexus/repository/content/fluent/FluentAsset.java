// Stand-in for the host program's API: an asset with the operations of its repository.
package org.sonatype.nexus.repository.content.fluent;

import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Payload;

public interface FluentAsset
    extends Asset
{
  /**
   * The blob's bytes with attributes "etag" (SHA1 hex) and "last_modified" (OffsetDateTime the blob was stored).
   *
   * @throws org.sonatype.nexus.repository.MissingBlobException when the asset has no readable blob
   */
  Content download();

  /**
   * Records the time the content was (re)fetched, under attributes "cache" / "last_verified"; returns the updated
   * asset.
   */
  FluentAsset markAsCached(Payload payload);

  FluentAsset markAsDownloaded();

  /**
   * Deletes the asset and its blob.
   */
  boolean delete();
}
