/*
 * Merges the package revision lists returned by the members of a Conan group repository into one
 * JSON list, and keeps that result as a revisions asset. merge parses each member payload with the
 * shared JSON mapper, joins the revisions, and turns the outcome back into a JSON payload through
 * toPayload. store writes merged content through the Conan content facet under the request path,
 * and getCached reads from that same path, so a stored merge can answer later requests.
 * cooperationKey groups concurrent requests for one path so they can share a single merge.
 */
package com.telralix.repository.conan.internal.group;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.group.ConanGroupCooperationConfiguration;
import com.telralix.nexus.repository.datastore.ConanContentFacet;
import com.telralix.repository.conan.internal.model.revisions.PackageRevisionListInfo;
import com.telralix.repository.conan.internal.model.revisions.RevisionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.common.cooperation2.Cooperation2Factory;
import org.sonatype.nexus.repository.group.SingleMetadataMergingGroupHandlerSupport;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

@Named
@Singleton
public class PackageRevisionsMergingGroupHandler
    extends SingleMetadataMergingGroupHandlerSupport
{
  /**
   * Simple class name, used as the first part of the cooperation key so that this handler's keys
   * stay apart from other handlers' keys for the same repository and path.
   */
  private static final String CLAZZ = PackageRevisionsMergingGroupHandler.class.getSimpleName();

  private final JsonMapper mapper;

  @Inject
  public PackageRevisionsMergingGroupHandler(
      final JsonMapper mapper,
      final Cooperation2Factory cooperationFactory,
      final ConanGroupCooperationConfiguration configuration)
  {
    this.mapper = Preconditions.checkNotNull(mapper);
    // The enabled flag, both timeouts and threads per key all come from the Conan group
    // configuration and are handed to the support class once, at construction.
    configureCooperation(
        cooperationFactory,
        configuration.isCooperationEnabled(),
        configuration.getMajorTimeout(),
        configuration.getMinorTimeout(),
        configuration.getThreadsPerKey());
  }

  @Override
  protected Optional<Payload> merge(final Collection<Response> responses) {
    log.debug("Merging responses {}", responses);

    // Every member payload is parsed before merging; a read or parse failure is rethrown as
    // UncheckedIOException and aborts the whole merge.
    List<PackageRevisionListInfo> revisionsList = responses.stream()
        .map(Response::getPayload)
        .map(this::deserialize)
        .collect(Collectors.toList());

    // The package reference comes from the first parsed response only; with an empty responses
    // collection, Iterables.get throws IndexOutOfBoundsException.
    String reference = Iterables.get(revisionsList, 0).getPackageReference();
    log.debug("Deserialized {} revisions {}", reference, revisionsList);

    // LinkedHashMap with putIfAbsent keeps the first time seen for each revision and the order of
    // first appearance. Example: member A lists r1@t1, r2@t2 and member B lists r2@t3, r3@t4,
    // giving r1@t1, r2@t2, r3@t4, so B's t3 is dropped.
    Map<String, OffsetDateTime> revisions = new LinkedHashMap<>();
    revisionsList.stream()
        .map(PackageRevisionListInfo::getRevisions)
        .flatMap(Collection::stream)
        .forEach(r -> revisions.putIfAbsent(r.getRevision(), r.getTime()));
    List<RevisionInfo> mergedRevisions = revisions.entrySet().stream()
        .map(e -> new RevisionInfo(e.getKey(), e.getValue()))
        .collect(Collectors.toList());
    log.debug("Merged {} revisions {}", reference, mergedRevisions);
    // Always returns a present payload, even when no member listed a revision; the list is then
    // empty.
    return Optional.of(toPayload(new PackageRevisionListInfo(reference, mergedRevisions)));
  }

  @Override
  protected Content store(final Context context, final Content content) throws IOException {
    // Coordinates and asset kind must already be attributes on the context, because require does
    // not fall back to a default.
    ConanRevisionsCoords coords = context.getAttributes().require(ConanRevisionsCoords.class);
    AssetKind assetKind = context.getAttributes().require(AssetKind.class);
    return content(context).putRevisionsAsset(
        coords,
        assetKind,
        context.getRequest().getPath(),
        content);
  }

  @Override
  protected String[] cooperationKey(final Context context) {
    // Class name, repository name and request path together, so only requests for the same path in
    // the same repository share one cooperation.
    return new String[]{
        CLAZZ, context.getRepository().getName(), context.getRequest().getPath()
    };
  }

  @Override
  protected Optional<Content> getCached(final Context context) {
    // Looks up the asset at the exact request path that store writes to.
    return content(context).get(context.getRequest().getPath());
  }

  private Payload toPayload(final PackageRevisionListInfo model) {
    try {
      // Serialization errors are wrapped unchecked so the method can be called from stream code.
      return new StringPayload(mapper.writeValueAsString(model), "application/json");
    }
    catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  private PackageRevisionListInfo deserialize(final Payload payload) {
    // The stream is closed by try-with-resources whether parsing succeeds or fails.
    try (InputStream input = payload.openInputStream()) {
      return mapper.readValue(input, PackageRevisionListInfo.class);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static ConanContentFacet content(final Context context) {
    return context.getRepository().facet(ConanContentFacet.class);
  }
}
