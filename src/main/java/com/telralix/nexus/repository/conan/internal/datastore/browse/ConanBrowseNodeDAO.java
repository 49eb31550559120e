/*
 * Declares a browse-node data-access type that adds nothing to BrowseNodeDAO.
 */
package com.telralix.nexus.repository.conan.internal.datastore.browse;

import org.sonatype.nexus.repository.content.browse.store.BrowseNodeDAO;

public interface ConanBrowseNodeDAO extends BrowseNodeDAO
{
}
