// Stand-in for the host program's API: a text payload, stored as its UTF-8 bytes.
package org.sonatype.nexus.repository.view.payloads;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

public class StringPayload
    extends BytesPayload
{
  public StringPayload(final String content, @Nullable final String contentType) {
    super(content.getBytes(StandardCharsets.UTF_8), contentType);
  }
}
