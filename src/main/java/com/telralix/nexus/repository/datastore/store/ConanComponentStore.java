/*
 * Looks up Conan components for a repository by name, username and a version pattern built from
 * the coordinates' version and channel with a "%" wildcard in the revision position. Both lookups
 * share the same pattern and repository scoping and differ only in returning the newest match or
 * every match.
 */
package com.telralix.nexus.repository.datastore.store;

import com.google.inject.assistedinject.Assisted;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsHelper;

import jakarta.inject.Inject;

import java.util.List;

import javax.annotation.Nullable;

import org.sonatype.nexus.datastore.api.DataSessionSupplier;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.store.ComponentStore;
import org.sonatype.nexus.transaction.Transactional;
import org.springframework.beans.factory.annotation.Value;

public class ConanComponentStore
    extends ComponentStore<ConanComponentDAO>
{
  /**
   * The clustered flag comes from a property that defaults to false, while contentStoreName is
   * assisted, so a factory supplies it per store.
   */
  @Inject
  public ConanComponentStore(
      final DataSessionSupplier sessionSupplier,
      @Value("${nexus.datastore.clustered.enabled:false}") final boolean clustered,
      @Assisted final String contentStoreName)
  {
    // Passing ConanComponentDAO.class lets the base store resolve the Conan DAO that dao()
    // returns.
    super(sessionSupplier, clustered, contentStoreName, ConanComponentDAO.class);
  }

  /**
   * Returns null when no component matches the coordinates.
   */
  @Nullable
  @Transactional
  public Component findComponentWithLatestRecipeRevision(
      final Repository repository,
      final ConanRevisionsCoords coords)
  {
    // "%" matches any revision suffix of the component version
    return dao().findLatestComponentByVersionLike(
        repository.facet(ContentFacet.class).contentRepositoryId(),
        coords.getName(),
        ConanRevisionsHelper.buildComponentVersion(
            coords.getVersion(),
            coords.getChannel(),
            "%"),
        coords.getUsername());
  }

  @Transactional
  public List<Component> findComponentsWithRecipeRevisions(
      final Repository repository,
      final ConanRevisionsCoords coords)
  {
    // Returns every revision of the coordinates, not only the latest.
    return dao().findComponentsByVersionLike(
        repository.facet(ContentFacet.class).contentRepositoryId(),
        coords.getName(),
        ConanRevisionsHelper.buildComponentVersion(
            coords.getVersion(),
            coords.getChannel(),
            "%"),
        coords.getUsername()
    );
  }
}
