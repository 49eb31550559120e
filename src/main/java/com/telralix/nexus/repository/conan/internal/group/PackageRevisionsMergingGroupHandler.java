/*
 * Merges the package-revision lists returned by a group's members into one list for a package
 * reference. The support class passes in the successful member responses. merge parses each one,
 * takes the package reference from the first, joins all revisions without duplicates and
 * serializes the result as JSON. store saves it as a revisions asset at the request path, which
 * getCached later reads. Cooperation is configured from the injected settings and keyed by class,
 * repository and path. ConanRevisionsCoords and AssetKind must be present in the context
 * attributes for store.
 */
package com.telralix.nexus.repository.conan.internal.group;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.model.revisions.PackageRevisionListInfo;
import com.telralix.nexus.repository.conan.internal.model.revisions.RevisionInfo;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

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

import org.sonatype.nexus.common.cooperation2.Cooperation2Factory;
import org.sonatype.nexus.repository.group.SingleMetadataMergingGroupHandlerSupport;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.springframework.stereotype.Component;

/**
 * A group handler for package revision lists that keeps every member's revisions rather than
 * choosing one member's answer.
 */
@Component
@Singleton
public class PackageRevisionsMergingGroupHandler
    extends SingleMetadataMergingGroupHandlerSupport
{
  /**
   * First element of the cooperation key. It keeps these keys apart from the other revision
   * handlers that use the same repository name and path.
   */
  private static final String CLAZZ = PackageRevisionsMergingGroupHandler.class.getSimpleName();

  private final JsonMapper mapper;

  @Inject
  public PackageRevisionsMergingGroupHandler(final JsonMapper mapper,
                                                final Cooperation2Factory cooperationFactory,
                                                final ConanGroupCooperationConfiguration configuration)
  {
    this.mapper = Preconditions.checkNotNull(mapper);

    // Hands the configured enable flag, both timeouts and threads per key to the support class
    // during construction.
    configureCooperation(
        cooperationFactory,
        configuration.isCooperationEnabled(),
        configuration.getMajorTimeout(),
        configuration.getMinorTimeout(),
        configuration.getThreadsPerKey());
  }

  @Override
  protected Optional<Payload> merge(final Collection<Response> successfulResponses) {
    log.debug("Merging responses {}", successfulResponses);
    //@formatter:off
    List<PackageRevisionListInfo> revisionsList = successfulResponses.stream()
        .map(Response::getPayload)
        .map(this::deserialize)
        .collect(Collectors.toList());

    // Iterables.get throws IndexOutOfBoundsException when there are no responses. The reference is
    // taken from the first member only, and other members' references are neither compared nor
    // checked.
    String packageReference = Iterables.get(revisionsList, 0).getPackageReference();
    log.debug("Deserialized {} revisions {}", packageReference, revisionsList);

    // Combine the revisions of all members in member order, keeping the first time seen for each revision
    Map<String, OffsetDateTime> revisions = new LinkedHashMap<>();
    // For example, member A lists r1@t1 and r2@t2, and member B lists r2@t3 and r3@t4. The map
    // then holds r1@t1, r2@t2 and r3@t4 in that order. The result is not sorted by time.
    revisionsList.stream()
        .map(PackageRevisionListInfo::getRevisions)
        .flatMap(Collection::stream)
        .forEach(r -> revisions.putIfAbsent(r.getRevision(), r.getTime()));

    // Rebuilds RevisionInfo entries in the map's insertion order, so the output order follows the
    // member order.
    List<RevisionInfo> mergedRevisions = revisions.entrySet().stream()
        .map(e -> new RevisionInfo(e.getKey(), e.getValue()))
        .collect(Collectors.toList());

    log.debug("Merged {} revisions {}", packageReference, mergedRevisions);
    //@formatter:on

    return Optional.of(toPayload(new PackageRevisionListInfo(packageReference, mergedRevisions)));
  }

  @Override
  protected Content store(final Context context, final Content content) throws IOException {
    // Both lookups throw if the attribute is missing, which fails the store step.
    ConanRevisionsCoords coord = context.getAttributes().require(ConanRevisionsCoords.class);
    AssetKind assetKind = context.getAttributes().require(AssetKind.class);

    // The request path is the asset's key, the same one getCached reads.
    return content(context).putRevisionsAsset(coord, assetKind, context.getRequest().getPath(), content);
  }

  @Override
  protected String[] cooperationKey(final Context context) {
    // For example, {"PackageRevisionsMergingGroupHandler", "conan-group",
    // "/v2/conans/zlib/1.2.13/_/_/revisions/abc/packages/p1/revisions"}.
    return new String[]{CLAZZ, context.getRepository().getName(), context.getRequest().getPath()};
  }

  @Override
  protected Optional<Content> getCached(Context context) {
    // Reads the stored merged asset by request path alone.
    return content(context).get(context.getRequest().getPath());
  }

  private Payload toPayload(final PackageRevisionListInfo entry) {
    try {
      // Serializes the merged list. A failure is rethrown unchecked so it surfaces from merge.
      return new StringPayload(mapper.writeValueAsString(entry), "application/json");
    }
    catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  private PackageRevisionListInfo deserialize(final Payload payload) {
    // The payload stream is closed after reading. A bad body becomes UncheckedIOException and
    // aborts the merge, because this runs inside a stream step.
    try (InputStream is = payload.openInputStream()) {
      return mapper.readValue(is, PackageRevisionListInfo.class);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static ConanContentFacet content(final Context context) {
    return context.getRepository().facet(ConanContentFacet.class);
  }
}
