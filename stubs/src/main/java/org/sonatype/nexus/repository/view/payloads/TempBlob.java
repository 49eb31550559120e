// Stand-in for the host program's API: ingested bytes held in the blob store with their digests until closed.
package org.sonatype.nexus.repository.view.payloads;

import java.io.InputStream;
import java.util.Map;

import com.google.common.hash.HashCode;
import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.common.io.InputStreamSupplier;

public class TempBlob
    implements AutoCloseable, InputStreamSupplier
{
  private final Blob blob;

  private final Map<HashAlgorithm, HashCode> hashes;

  private final BlobStore blobStore;

  public TempBlob(final Blob blob, final Map<HashAlgorithm, HashCode> hashes, final BlobStore blobStore) {
    this.blob = blob;
    this.hashes = hashes;
    this.blobStore = blobStore;
  }

  public Blob getBlob() {
    return blob;
  }

  public Map<HashAlgorithm, HashCode> getHashes() {
    return hashes;
  }

  @Override
  public InputStream get() {
    return blob.getInputStream();
  }

  /**
   * Deletes the temporary blob; a saved asset keeps its own copy.
   */
  @Override
  public void close() {
    blobStore.delete(blob.getId());
  }
}
