package com.telralix.nexus.repository.datastore.store;

import com.telralix.nexus.repository.conan.internal.datastore.browse.ConanBrowseNodeDAO;

import org.sonatype.nexus.repository.content.browse.store.BrowseNodeStore;
import org.sonatype.nexus.repository.content.store.AssetBlobStore;
import org.sonatype.nexus.repository.content.store.BespokeFormatStoreSupport;
import org.sonatype.nexus.repository.content.store.ContentRepositoryStore;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Conan DAO injectable beans.
 */
@Qualifier("conan")
public class ConanStoresProvider extends BespokeFormatStoreSupport<
    ContentRepositoryStore<ConanContentRepositoryDAO>,
    ConanComponentStore, ConanAssetStore,
    AssetBlobStore<ConanAssetBlobDAO>,
    BrowseNodeStore<ConanBrowseNodeDAO>> {
}
