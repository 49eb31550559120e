// Stand-in for the host program's API: a body of bytes that can be opened as a stream.
package org.sonatype.nexus.repository.view;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

public interface Payload
{
  InputStream openInputStream() throws IOException;

  long getSize();

  @Nullable
  String getContentType();
}
