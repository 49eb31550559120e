// Stand-in for the host program's API: shape of the Guice module naming a format's store classes (unused here).
package org.sonatype.nexus.repository.content.store;

/**
 * The stand-in has no Guice; formats are registered through {@link BespokeFormatStoreSupport}.
 */
public abstract class BespokeFormatStoreModule<
    CONTENT_REPOSITORY_STORE extends ContentRepositoryStore<?>,
    COMPONENT_STORE extends ComponentStore<?>,
    ASSET_STORE extends AssetStore<?>,
    ASSET_BLOB_STORE extends AssetBlobStore<?>>
{
}
