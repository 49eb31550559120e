package com.telralix.nexus.repository.conan.datastore.store;

import javax.inject.Named;

import org.sonatype.nexus.repository.content.store.AssetBlobStore;
import org.sonatype.nexus.repository.content.store.BespokeFormatStoreModule;
import org.sonatype.nexus.repository.content.store.ContentRepositoryStore;

/**
 * Conan DAO module.
 */
@Named("conan")
public class ConanStoreModule
    extends BespokeFormatStoreModule<ContentRepositoryStore<ConanContentRepositoryDAO>, ConanComponentStore,
        ConanAssetStore, AssetBlobStore<ConanAssetBlobDAO>>
{
  // just uses BespokeFormatStoreModule for now
}
