// Stand-in for the host program's API: an asset's blob could not be found.
package org.sonatype.nexus.repository;

import javax.annotation.Nullable;

import org.sonatype.nexus.blobstore.api.BlobId;

public class MissingBlobException
    extends RuntimeException
{
  public MissingBlobException(@Nullable final BlobId blobId) {
    super("Blob is missing: " + blobId);
  }
}
