package com.telralix.nexus.repository.conan.internal.datastore.hosted.revisions;

import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import jakarta.inject.Singleton;

import java.util.Optional;

import javax.annotation.Nonnull;

import org.sonatype.nexus.repository.content.fluent.FluentComponent;
import org.sonatype.nexus.repository.content.maintenance.ContentMaintenanceFacet;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.springframework.stereotype.Component;

/**
 * Handler that processes removal of one revision of recipe with component and all assets (conanfile.py, conandata.yml,
 * etc).
 * <br>
 * DELETE method is handled by the handler (removes recipe with conanfile.py, all associated with it packages and
 * package revisions).
 * <br>
 * delete /v2/conans/:package/:version/:user/:channel/revisions/:revision/
 * <br>
 * Example: delete /v2/conans/gcc_arm_none_eabi/2.0.10/_/_/revisions/80a25c038a27fee3f3c69b4464d7cf0d/
 */
@Component
@Singleton
public class ConanHostedRevisionsRemoveRecipeRevisionHandler
    implements Handler
{
  @Override
  @Nonnull
  public Response handle(@Nonnull final Context context) {
    final ConanContentFacet facet = context.getRepository().facet(ConanContentFacet.class);
    final ConanRevisionsCoords coords = context.getAttributes().require(ConanRevisionsCoords.class);
    // The lookup uses the full coords including the recipe revision, so only that one revision is
    // targeted.
    final Optional<FluentComponent> component = facet.getComponent(coords);
    // An unknown revision gets 404, and nothing is deleted.
    if (!component.isPresent()) {
      return HttpResponses.notFound();
    }

    final ContentMaintenanceFacet maintenanceFacet = context.getRepository().facet(ContentMaintenanceFacet.class);
    // Deleting the component rather than its individual assets is what removes the recipe revision
    // together with everything attached to it.
    maintenanceFacet.deleteComponent(component.get());
    // Success is returned as an empty JSON payload, not as a response without a body.
    return HttpResponses.ok(new StringPayload("", "application/json"));
  }
}
