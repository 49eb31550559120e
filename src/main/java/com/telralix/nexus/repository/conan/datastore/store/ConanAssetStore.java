/*
 * Runs Conan asset queries inside a transaction for a given repository and component. Each finder
 * turns the repository into its content repository id through ContentFacet and the component into
 * its internal id, then calls the Conan asset DAO. Three finders first build a path pattern from
 * the revision coordinates with ConanRevisionsHelper; the fourth filters by asset kind instead.
 */
package com.telralix.nexus.repository.conan.datastore.store;

import com.google.inject.assistedinject.Assisted;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsHelper;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.nexus.datastore.api.DataSessionSupplier;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.content.facet.ContentFacet;
import org.sonatype.nexus.repository.content.store.AssetStore;
import org.sonatype.nexus.repository.content.store.InternalIds;
import org.sonatype.nexus.transaction.Transactional;
import org.springframework.beans.factory.annotation.Value;

/**
 * Manages Conan-specific {@link Asset} entities.
 */
public class ConanAssetStore
    extends AssetStore<ConanAssetDAO>
{
  /**
   * The clustered flag comes from the nexus.datastore.clustered.enabled property, defaulting to
   * false, and is declared for both injection styles; the content store name is supplied per
   * instance through assisted injection.
   */
  @Inject
  public ConanAssetStore(
      final DataSessionSupplier sessionSupplier,
      @Named("${nexus.datastore.clustered.enabled:-false}")
      @Value("${nexus.datastore.clustered.enabled:false}")
      final boolean clustered,
      @Assisted final String contentStoreName)
  {
    // Passing ConanAssetDAO.class makes dao() return the Conan DAO that has the extra finders.
    super(sessionSupplier, clustered, contentStoreName, ConanAssetDAO.class);
  }

  @Transactional
  public List<Asset> findPackageRevisions(Repository repository, Component component, ConanRevisionsCoords coords) {
    int repositoryId = repository.facet(ContentFacet.class).contentRepositoryId();
    int componentId = InternalIds.internalComponentId(component);
    // Pattern covering all package revisions of the coordinates, as opposed to the file-list
    // patterns used by the finders below.
    String pathLike = ConanRevisionsHelper.getAllPackageRevisionsPathLike(coords);
    return dao().findAssetsByPathLike(repositoryId, componentId, pathLike);
  }

  @Transactional
  public List<Asset> findAssetsByComponentAndKind(Repository repository, Component component, String kind) {
    int repositoryId = repository.facet(ContentFacet.class).contentRepositoryId();
    int componentId = InternalIds.internalComponentId(component);
    return dao().findAssetsByComponentIdAndKind(repositoryId, componentId, kind);
  }

  @Transactional
  public List<Asset> findRecipeRevisionFiles(Repository repository, Component component, ConanRevisionsCoords coords) {
    int repositoryId = repository.facet(ContentFacet.class).contentRepositoryId();
    int componentId = InternalIds.internalComponentId(component);
    // Same lookup as findPackageRevisions; only the pattern helper differs.
    String pathLike = ConanRevisionsHelper.getRecipeRevisionFileListPathLike(coords);
    return dao().findAssetsByPathLike(repositoryId, componentId, pathLike);
  }

  @Transactional
  public List<Asset> findPackageRevisionFiles(Repository repository, Component component, ConanRevisionsCoords coords) {
    int repositoryId = repository.facet(ContentFacet.class).contentRepositoryId();
    int componentId = InternalIds.internalComponentId(component);
    String pathLike = ConanRevisionsHelper.getPackageRevisionFileListPathLike(coords);
    return dao().findAssetsByPathLike(repositoryId, componentId, pathLike);
  }
}
