/*
 * Builds a group repository's latest-revision answer from the successful responses of its members.
 * The support class calls merge with those responses, and merge parses each as a RevisionInfo and
 * keeps the greatest by RevisionInfo's natural order. store saves the result as a revisions asset
 * under the request path, and getCached reads that same path back, so both must agree on the key.
 * Cooperation is set up from the injected configuration and keyed by cooperationKey. The request
 * context must carry ConanRevisionsCoords and AssetKind attributes for store to work.
 */
package com.telralix.nexus.repository.conan.internal.group;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.conan.internal.model.revisions.RevisionInfo;
import com.telralix.nexus.repository.datastore.ConanContentFacet;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Optional;

import org.sonatype.nexus.common.cooperation2.Cooperation2Factory;
import org.sonatype.nexus.repository.group.SingleMetadataMergingGroupHandlerSupport;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.springframework.stereotype.Component;

/**
 * Merges the latest revision responses of group members into the greatest revision among them.
 */
@Component
@Singleton
public class LatestRevisionMergingGroupHandler
    extends SingleMetadataMergingGroupHandlerSupport
{
  /**
   * Used as the first part of the cooperation key, so this handler's keys differ from those of the
   * other merging handlers even for the same repository and path.
   */
  private static final String CLAZZ = LatestRevisionMergingGroupHandler.class.getSimpleName();

  private final JsonMapper mapper;

  @Inject
  public LatestRevisionMergingGroupHandler(final JsonMapper mapper,
                                           final Cooperation2Factory cooperationFactory,
                                           final ConanGroupCooperationConfiguration configuration)
  {
    this.mapper = Preconditions.checkNotNull(mapper);

    // Passes the configuration's enable flag, major and minor timeouts and threads per key
    // straight to the support class during construction.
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

    // The latest revision is the greatest one across all members
    //@formatter:off
    return successfulResponses.stream()
        .map(Response::getPayload)
        .map(this::deserialize)
        .max(RevisionInfo::compareTo)
        .map(this::toPayload);
    //@formatter:on
  }

  @Override
  protected Content store(final Context context, final Content content) throws IOException {
    // require throws if the attribute is absent, so the route must have set both attributes before
    // a merged result is stored.
    ConanRevisionsCoords coord = context.getAttributes().require(ConanRevisionsCoords.class);
    AssetKind assetKind = context.getAttributes().require(AssetKind.class);

    // Stored under the request path, which is the same key getCached looks up.
    return content(context).putRevisionsAsset(coord, assetKind, context.getRequest().getPath(), content);
  }

  @Override
  protected String[] cooperationKey(final Context context) {
    // For example, {"LatestRevisionMergingGroupHandler", "conan-group",
    // "/v2/conans/zlib/1.2.13/_/_/latest"}: one key per repository and path.
    return new String[]{CLAZZ, context.getRepository().getName(), context.getRequest().getPath()};
  }

  @Override
  protected Optional<Content> getCached(Context context) {
    // Lookup uses only the request path, which matches how store writes the asset.
    return content(context).get(context.getRequest().getPath());
  }

  private Payload toPayload(final RevisionInfo entry) {
    log.debug("Computed revision {}", entry);
    try {
      // Wraps the checked serialization error so it can leave the stream lambda in merge.
      return new StringPayload(mapper.writeValueAsString(entry), "application/json");
    }
    catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }

  private RevisionInfo deserialize(final Payload payload) {
    // Closes the member payload stream after reading. The checked IOException is wrapped because
    // this method runs inside a stream map step.
    try (InputStream is = payload.openInputStream()) {
      return mapper.readValue(is, RevisionInfo.class);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static ConanContentFacet content(final Context context) {
    return context.getRepository().facet(ConanContentFacet.class);
  }
}
