// Stand-in for the host program's API: a payload with attributes (etag, last modified) for responses and caches.
package org.sonatype.nexus.repository.view;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

import org.sonatype.nexus.common.collect.AttributesMap;

public class Content
    implements Payload
{
  public static final String CONTENT_ETAG = "etag";

  public static final String CONTENT_LAST_MODIFIED = "last_modified";

  private final Payload payload;

  private final AttributesMap attributes = new AttributesMap();

  public Content(final Payload payload) {
    this.payload = payload;
  }

  @Override
  public InputStream openInputStream() throws IOException {
    return payload.openInputStream();
  }

  @Override
  public long getSize() {
    return payload.getSize();
  }

  @Nullable
  @Override
  public String getContentType() {
    return payload.getContentType();
  }

  public AttributesMap getAttributes() {
    return attributes;
  }
}
