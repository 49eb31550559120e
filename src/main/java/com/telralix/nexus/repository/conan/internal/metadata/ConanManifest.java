/*
 * Parses a manifest, read from a raw InputStream or a TempBlob, line by line into an AttributesMap
 * of trimmed key/value pairs.
 */
package com.telralix.nexus.repository.conan.internal.metadata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.sonatype.goodies.common.Loggers;
import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

public class ConanManifest
{
  private static final Logger LOGGER = Loggers.getLogger(ConanManifest.class);

  private ConanManifest() {
    //intentionally empty, utility class
  }

  public static AttributesMap parse(InputStream conanManifestContentStream) {
    AttributesMap attributesMap = new AttributesMap();
    try(BufferedReader br = new BufferedReader(new InputStreamReader(conanManifestContentStream))){
      String readLine;
      while ((readLine = br.readLine()) != null) {
        // Only lines with exactly one colon are kept: "conanfile.py: abc" gives key "conanfile.py"
        // and value "abc", while a line with no colon or two colons is skipped.
        String[] digestKVP = readLine.split(":");
        if (digestKVP.length == 2 ) {
          attributesMap.set(digestKVP[0].trim(), digestKVP[1].trim());
        }
      }
    } catch (IOException ioException) {
      // A read failure is only logged, and the pairs read so far are still returned.
      LOGGER.warn("Unable to convertKeys manifest file");
    }
    return attributesMap;
  }

  public static AttributesMap parse(final TempBlob blob) {
    return parse(blob.get());
  }
}
