package com.telralix.nexus.repository.conan.datastore.store;

import org.sonatype.nexus.repository.content.store.ContentRepositoryDAO;

/**
 * Provides access to {@link ContentRepository} entities.
 */
public interface ConanContentRepositoryDAO
    extends ContentRepositoryDAO
{
  // just need the base methods from ContentRepositoryDAO for now
}
