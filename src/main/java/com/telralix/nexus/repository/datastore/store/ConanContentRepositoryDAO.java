package com.telralix.nexus.repository.datastore.store;

import org.sonatype.nexus.repository.content.store.ContentRepositoryDAO;

/**
 * Conan {@link ContentRepositoryDAO}.
 */
public interface ConanContentRepositoryDAO
    extends ContentRepositoryDAO
{
}
