/*
 * Serves one package file for a Conan revisions request by looking up the asset that the request's
 * revision coordinates address in the repository's Conan content facet. It answers 200 with the
 * asset's content, or 404 when no such asset exists.
 */
package com.telralix.nexus.repository.conan.internal.datastore.hosted.revisions;

import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import jakarta.inject.Singleton;

import java.util.Optional;

import javax.annotation.Nonnull;

import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.springframework.stereotype.Component;

/**
 * Handler to get a package file
 */
@Component
@Singleton
public class ConanHostedRevisionsGetPackageFileHandler
    implements Handler
{
  @Override
  @Nonnull
  public Response handle(@Nonnull final Context context) {
    // The coordinates must already be in the context attributes; require fails rather than
    // returning null.
    ConanRevisionsCoords revisionsCoords = context.getAttributes().require(ConanRevisionsCoords.class);

    Optional<Content> content = context.getRepository()
        .facet(ConanContentFacet.class)
        .getRevisionsPackageAsset(revisionsCoords)
        .map(FluentAsset::download);

    // An unknown package asset gives 404, not an error.
    if (!content.isPresent()) {
      return HttpResponses.notFound();
    }

    return HttpResponses.ok(content.get());
  }
}
