// Stand-in for the host program's API: the one blob store, kept in a temporary folder.
package org.sonatype.nexus.blobstore.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.sonatype.nexus.blobstore.api.Blob;
import org.sonatype.nexus.blobstore.api.BlobId;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.repository.MissingBlobException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.stereotype.Component;

/**
 * Each blob is two files: {@code <id>.bytes} and {@code <id>.properties} (the headers). The folder is removed when
 * the context closes.
 */
@Component
public class FileBlobStore
    implements BlobStore, DisposableBean
{
  private final Path root;

  public FileBlobStore() throws IOException {
    // Each instance starts from an empty temporary folder, whereas the real file blob store keeps
    // its content under a configured path, so its blobs survive restarts.
    root = Files.createTempDirectory("blobs-");
  }

  @Override
  public Blob create(final InputStream in, final Map<String, String> headers) {
    BlobId blobId = new BlobId(UUID.randomUUID().toString());
    try {
      Files.copy(in, bytes(blobId));
      writeHeaders(blobId, headers);
    }
    catch (IOException e) {
      delete(blobId);
      throw new UncheckedIOException(e);
    }
    return get(blobId);
  }

  @Override
  public Blob copy(final BlobId blobId, final Map<String, String> headers) {
    if (!Files.exists(bytes(blobId))) {
      throw new MissingBlobException(blobId);
    }
    BlobId copyId = new BlobId(UUID.randomUUID().toString());
    try {
      Files.copy(bytes(blobId), bytes(copyId));
      writeHeaders(copyId, headers);
    }
    catch (IOException e) {
      delete(copyId);
      throw new UncheckedIOException(e);
    }
    return get(copyId);
  }

  @Nullable
  @Override
  public Blob get(final BlobId blobId) {
    Path properties = properties(blobId);
    if (!Files.exists(properties)) {
      return null;
    }
    Properties stored = new Properties();
    try (InputStream in = Files.newInputStream(properties)) {
      stored.load(in);
      Map<String, String> headers = new LinkedHashMap<>();
      stored.stringPropertyNames().forEach(name -> headers.put(name, stored.getProperty(name)));
      return new FileBlob(blobId, headers, bytes(blobId), Files.size(bytes(blobId)));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The ids of the blobs stored now (those whose headers are written).
   */
  public List<BlobId> blobIds() {
    String suffix = ".properties";
    try (Stream<Path> paths = Files.list(root)) {
      return paths.map(path -> path.getFileName().toString())
          .filter(name -> name.endsWith(suffix))
          .map(name -> new BlobId(name.substring(0, name.length() - suffix.length())))
          .collect(Collectors.toList());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * This stub removes both files at once; the real file blob store's delete only marks the blob
   * deleted in its properties and leaves the removal to compaction.
   */
  @Override
  public boolean delete(final BlobId blobId) {
    try {
      boolean deleted = Files.deleteIfExists(properties(blobId));
      return Files.deleteIfExists(bytes(blobId)) || deleted;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public void destroy() throws IOException {
    try (Stream<Path> paths = Files.walk(root)) {
      for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
        Files.deleteIfExists(path);
      }
    }
  }

  private void writeHeaders(final BlobId blobId, final Map<String, String> headers) throws IOException {
    Properties properties = new Properties();
    properties.putAll(headers);
    try (OutputStream out = Files.newOutputStream(properties(blobId))) {
      properties.store(out, null);
    }
  }

  private Path bytes(final BlobId blobId) {
    return root.resolve(blobId.asUniqueString() + ".bytes");
  }

  private Path properties(final BlobId blobId) {
    return root.resolve(blobId.asUniqueString() + ".properties");
  }

  private static class FileBlob
      implements Blob
  {
    private final BlobId id;

    private final Map<String, String> headers;

    private final Path path;

    private final long size;

    FileBlob(final BlobId id, final Map<String, String> headers, final Path path, final long size) {
      this.id = id;
      this.headers = headers;
      this.path = path;
      this.size = size;
    }

    @Override
    public BlobId getId() {
      return id;
    }

    @Override
    public Map<String, String> getHeaders() {
      return headers;
    }

    @Override
    public InputStream getInputStream() {
      try {
        return Files.newInputStream(path);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }

    @Override
    public long getSize() {
      return size;
    }
  }
}
