/*
 * Looks up Conan components for revision coordinates inside a transaction. Both finders map the
 * coordinates the same way: name to name, username to namespace, and version plus channel with a
 * '%' wildcard to a version pattern. They then differ only in whether the DAO returns one
 * component or all matches.
 */
package com.telralix.nexus.repository.conan.datastore.store;

import com.google.inject.assistedinject.Assisted;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsHelper;

import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.datastore.api.DataSessionSupplier;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.store.ComponentStore;
import org.sonatype.nexus.transaction.Transactional;
import org.springframework.beans.factory.annotation.Value;

/**
 * Manages Conan-specific {@link Component} entities.
 */
public class ConanComponentStore
    extends ComponentStore<ConanComponentDAO>
{
  /**
   * Same constructor wiring as ConanAssetStore; ConanComponentDAO.class selects the DAO behind
   * dao().
   */
  @Inject
  public ConanComponentStore(
      final DataSessionSupplier sessionSupplier,
      @Named("${nexus.datastore.clustered.enabled:-false}")
      @Value("${nexus.datastore.clustered.enabled:false}")
      final boolean clustered,
      @Assisted final String contentStoreName)
  {
    super(sessionSupplier, clustered, contentStoreName, ConanComponentDAO.class);
  }

  /**
   * Returns null when the DAO finds no component.
   */
  @Nullable
  @Transactional
  public Component findComponentWithLatestRecipeRevision(final Repository repository, final ConanRevisionsCoords coords) {
    Integer repositoryId = repository.facet(ContentFacet.class).contentRepositoryId();

    String name = coords.getName();
    // '%' is the SQL LIKE wildcard for any run of characters, so the pattern fixes version and
    // channel and leaves the third part of the built version open.
    String versionLike = ConanRevisionsHelper.buildComponentVersion(coords.getVersion(), coords.getChannel(), "%");
    // Conan usernames are stored as the component namespace.
    String namespace = coords.getUsername();

    return dao().findLatestComponentByVersionLike(repositoryId, name, versionLike, namespace);
  }

  @Transactional
  public List<Component> findComponentsWithRecipeRevisions(Repository repository, ConanRevisionsCoords coords) {
    Integer repositoryId = repository.facet(ContentFacet.class).contentRepositoryId();

    String name = coords.getName();
    String versionLike = ConanRevisionsHelper.buildComponentVersion(coords.getVersion(), coords.getChannel(), "%");
    String namespace = coords.getUsername();

    return dao().findComponentsByVersionLike(repositoryId, name, versionLike, namespace);
  }
}
