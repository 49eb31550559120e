package com.telralix.nexus.repository.conan.internal.datastore;

import com.google.common.hash.HashCode;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.metadata.ConanManifest;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.common.collect.AttributesMap;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.springframework.stereotype.Component;

/**
 * Checks fetched Conan metadata files against the MD5 that the conanmanifest.txt of the same recipe
 * or package lists for them. A manifest is stored beside the files it describes, so the manifest of
 * "/conans/g/p/v/c/conanfile.py" is "/conans/g/p/v/c/conanmanifest.txt".
 */
@Component
@Singleton
public class ConanHashVerifier
    extends ComponentSupport
{
  private static final String MANIFEST = AssetKind.CONAN_MANIFEST.getFilename();

  /**
   * The MD5 that the stored manifest in the asset's directory lists for the asset's file name.
   * Null when there is nothing to verify against: no stored manifest, no entry for the file, or a
   * manifest that cannot be read.
   */
  @Nullable
  public HashCode lookupHashFromAsset(final Repository repository, final String assetPath) {
    // The path is split at its last slash. For example "/conans/g/p/v/c/conaninfo.txt" gives
    // directory "/conans/g/p/v/c" and file "conaninfo.txt".
    String directory = StringUtils.substringBeforeLast(assetPath, "/");
    String fileName = StringUtils.substringAfterLast(assetPath, "/");
    String manifestPath = directory + "/" + MANIFEST;

    Optional<FluentAsset> manifest = repository.facet(ContentFacet.class).assets().path(manifestPath).find();
    if (!manifest.isPresent()) {
      log.debug("No manifest at {} to verify {}", manifestPath, assetPath);
      return null;
    }

    AttributesMap entries;
    try (InputStream in = manifest.get().download().openInputStream()) {
      entries = ConanManifest.parse(in);
    }
    catch (IOException e) {
      // A read failure counts as nothing to verify against, so verify will return false for this
      // file.
      log.warn("Unable to read manifest {}", manifestPath, e);
      return null;
    }

    // Entries are looked up by bare file name, not by path.
    Object md5 = entries.get(fileName);
    if (md5 == null) {
      log.debug("Manifest {} lists no hash for {}", manifestPath, fileName);
      return null;
    }
    // fromString throws IllegalArgumentException when the listed value is not hex of even length;
    // that exception is not caught here.
    return HashCode.fromString(md5.toString());
  }

  /**
   * True only when a hash to verify against is known and equals the MD5 of the new content.
   */
  public boolean verify(@Nullable final HashCode expected, @Nullable final HashCode md5OfNewBlob) {
    // A null expected hash never verifies, so content with no manifest entry is treated as
    // unverified, not accepted.
    boolean verified = expected != null && expected.equals(md5OfNewBlob);
    if (!verified) {
      log.debug("MD5 {} of new content does not verify against {}", md5OfNewBlob, expected);
    }
    return verified;
  }
}
