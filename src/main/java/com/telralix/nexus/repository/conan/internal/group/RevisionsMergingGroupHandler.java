/*
 * Merges the recipe-revision lists that a group's members return into a single list for one recipe
 * reference. For each successful member response, merge parses a RecipeRevisionListInfo, takes the
 * reference from the first, joins revisions without duplicates and serializes the result as JSON.
 * store saves that payload as a revisions asset at the request path, and getCached reads the same
 * path, so cached and stored entries share one key. Cooperation uses the injected configuration
 * and a key made of the class, repository and path. Callers must set ConanRevisionsCoords and
 * AssetKind in the context attributes.
 */
package com.telralix.nexus.repository.conan.internal.group;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.model.revisions.RecipeRevisionListInfo;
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
 * A group handler for recipe revision lists that returns every member's revisions, not only one
 * member's answer.
 */
@Component
@Singleton
public class RevisionsMergingGroupHandler
    extends SingleMetadataMergingGroupHandlerSupport
{
  /**
   * Used in cooperationKey so that keys from this handler never collide with those of the
   * package-revision or latest-revision handlers.
   */
  private static final String CLAZZ = RevisionsMergingGroupHandler.class.getSimpleName();

  private final JsonMapper mapper;

  @Inject
  public RevisionsMergingGroupHandler(final JsonMapper mapper,
                                      final Cooperation2Factory cooperationFactory,
                                      final ConanGroupCooperationConfiguration configuration)
  {
    this.mapper = Preconditions.checkNotNull(mapper);

    // Passes the configuration's enable flag, major and minor timeouts and threads per key to the
    // support class during construction.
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
    List<RecipeRevisionListInfo> revisionsList = successfulResponses.stream()
        .map(Response::getPayload)
        .map(this::deserialize)
        .collect(Collectors.toList());

    // Throws IndexOutOfBoundsException if the collection is empty. Only the first member's
    // reference is used, and the others are not checked against it.
    String reference = Iterables.get(revisionsList, 0).getReference();
    log.debug("Deserialized {} revisions {}", reference, revisionsList);

    // Combine the revisions of all members in member order, keeping the first time seen for each revision
    Map<String, OffsetDateTime> revisions = new LinkedHashMap<>();
    // For example, member A lists r1@t1 and r2@t2, and member B lists r2@t3. The result is r1@t1
    // and r2@t2, and B's time for r2 is dropped. The order is insertion order, not sorted.
    revisionsList.stream()
        .map(RecipeRevisionListInfo::getRevisions)
        .flatMap(Collection::stream)
        .forEach(r -> revisions.putIfAbsent(r.getRevision(), r.getTime()));

    // Converts map entries back to RevisionInfo objects, keeping the order in which they were
    // first seen.
    List<RevisionInfo> mergedRevisions = revisions.entrySet().stream()
        .map(e -> new RevisionInfo(e.getKey(), e.getValue()))
        .collect(Collectors.toList());

    log.debug("Merged {} revisions {}", reference, mergedRevisions);

    //@formatter:on

    return Optional.of(toPayload(new RecipeRevisionListInfo(reference, mergedRevisions)));
  }

  @Override
  protected Content store(final Context context, final Content content) throws IOException {
    // require throws when an attribute is absent, so the merged result cannot be stored without
    // them.
    ConanRevisionsCoords coord = context.getAttributes().require(ConanRevisionsCoords.class);
    AssetKind assetKind = context.getAttributes().require(AssetKind.class);

    // Written under the request path, which is the key getCached uses to find it again.
    return content(context).putRevisionsAsset(coord, assetKind, context.getRequest().getPath(), content);
  }

  @Override
  protected String[] cooperationKey(final Context context) {
    // For example, {"RevisionsMergingGroupHandler", "conan-group",
    // "/v2/conans/zlib/1.2.13/_/_/revisions"}.
    return new String[]{CLAZZ, context.getRepository().getName(), context.getRequest().getPath()};
  }

  @Override
  protected Optional<Content> getCached(Context context) {
    // Looks up the stored merged asset using only the request path.
    return content(context).get(context.getRequest().getPath());
  }

  private Payload toPayload(final RecipeRevisionListInfo entry) {
    try {
      // Serialization errors are wrapped unchecked so they propagate out of merge.
      return new StringPayload(mapper.writeValueAsString(entry), "application/json");
    }
    catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  private RecipeRevisionListInfo deserialize(final Payload payload) {
    // Closes the payload stream once read. The IOException is wrapped because deserialize runs
    // inside a stream map step.
    try (InputStream is = payload.openInputStream()) {
      return mapper.readValue(is, RecipeRevisionListInfo.class);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static ConanContentFacet content(final Context context) {
    return context.getRepository().facet(ConanContentFacet.class);
  }
}
