// Stand-in for the host program's API: takes in a payload as a temporary blob with its digests.
package org.sonatype.nexus.repository.content.fluent;

import java.io.IOException;

import org.sonatype.nexus.common.hash.HashAlgorithm;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

public interface FluentBlobs
{
  TempBlob ingest(Payload payload, Iterable<HashAlgorithm> hashing) throws IOException;
}
