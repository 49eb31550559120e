// Stand-in for the host program's API: stored bytes plus their headers (blob name, repository, content type).
package org.sonatype.nexus.blobstore.api;

import java.io.InputStream;
import java.util.Map;

public interface Blob
{
  BlobId getId();

  Map<String, String> getHeaders();

  /**
   * A new stream on the bytes; fails with UncheckedIOException when they cannot be read.
   */
  InputStream getInputStream();

  long getSize();
}
