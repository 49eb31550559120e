/*
 * Conan asset blob DAO that adds nothing beyond the inherited operations.
 */
package com.telralix.nexus.repository.datastore.store;

import org.sonatype.nexus.repository.content.store.AssetBlobDAO;

public interface ConanAssetBlobDAO
    extends AssetBlobDAO
{
}
