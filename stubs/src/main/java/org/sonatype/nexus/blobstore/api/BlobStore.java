// Stand-in for the host program's API: keeps blobs; failures surface as UncheckedIOException.
package org.sonatype.nexus.blobstore.api;

import java.io.InputStream;
import java.util.Map;

import javax.annotation.Nullable;

public interface BlobStore
{
  /**
   * Header holding the blob's name: the asset path.
   */
  String BLOB_NAME_HEADER = "BlobStore.blob-name";

  String CONTENT_TYPE_HEADER = "BlobStore.content-type";

  /**
   * Header holding the name of the repository the blob belongs to.
   */
  String REPO_NAME_HEADER = "Bucket.repo-name";

  /**
   * Header marking a blob that lives only until its temp blob is closed.
   */
  String TEMPORARY_BLOB_HEADER = "BlobStore.temporary-blob";

  Blob create(InputStream in, Map<String, String> headers);

  /**
   * A new blob with the bytes of an existing one and the given headers.
   *
   * @throws org.sonatype.nexus.repository.MissingBlobException if the source blob is gone
   */
  Blob copy(BlobId blobId, Map<String, String> headers);

  @Nullable
  Blob get(BlobId blobId);

  boolean delete(BlobId blobId);
}
