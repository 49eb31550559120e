package com.telralix.nexus.repository.conan.datastore.store;

import org.sonatype.nexus.repository.content.store.AssetBlobDAO;

/**
 * Provides access to {@link AssetBlob} entities.
 */
public interface ConanAssetBlobDAO
    extends AssetBlobDAO
{
  // just need the base methods from AssetBlobDAO for now
}
