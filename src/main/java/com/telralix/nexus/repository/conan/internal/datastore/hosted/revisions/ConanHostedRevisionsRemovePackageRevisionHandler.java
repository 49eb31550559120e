/*
 * Deletes every file belonging to one package revision in a hosted repository. It reads the
 * revision coords from the request attributes and asks ConanContentFacet for the assets of that
 * package revision. It answers 404 when there are none, and otherwise removes each asset through
 * ContentMaintenanceFacet before replying 200 with an empty JSON body.
 */
package com.telralix.nexus.repository.conan.internal.datastore.hosted.revisions;

import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import jakarta.inject.Singleton;

import java.util.List;

import javax.annotation.Nonnull;

import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.maintenance.ContentMaintenanceFacet;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.springframework.stereotype.Component;

/**
 * Handler processing deletion of a specific package revision (all files of that revision).
 * <br>
 * delete /v2/conans/:package/:version/:user/:channel/revisions/:recipe_revision/packages/:package_id/revisions/:revision/
 */
@Component
@Singleton
public class ConanHostedRevisionsRemovePackageRevisionHandler
    implements Handler
{
  @Override
  @Nonnull
  public Response handle(@Nonnull final Context context) {
    final ConanRevisionsCoords coords = context.getAttributes().require(ConanRevisionsCoords.class);
    final List<Asset> packages =
        context.getRepository()
            .facet(ConanContentFacet.class)
            .findAssetsAsPackageRevisionFiles(coords);
    // With no matching files, nothing is deleted and the revision is reported as not found.
    if (packages.isEmpty()) {
      return HttpResponses.notFound();
    }
    final ContentMaintenanceFacet maintenanceFacet = context.getRepository().facet(ContentMaintenanceFacet.class);
    // Assets are deleted one at a time through the maintenance facet; the component and other
    // package revisions are not touched here.
    packages.forEach(maintenanceFacet::deleteAsset);
    // A successful delete returns an empty body typed as JSON rather than a response with no
    // payload.
    return HttpResponses.ok(new StringPayload("", "application/json"));
  }
}
