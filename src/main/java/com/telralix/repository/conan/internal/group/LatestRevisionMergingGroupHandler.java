/*
 * Serves the latest recipe or package revision of a group by taking the member answers and keeping
 * the greatest one. The overridden hooks of the merging support class supply the Conan-specific
 * parts. merge parses each successful member response as a RevisionInfo and re-serializes the
 * maximum. store and getCached write and read the merged result as a revisions asset keyed by
 * request path. cooperationKey names the unit under which concurrent computations cooperate.
 */
package com.telralix.repository.conan.internal.group;

import com.telralix.nexus.repository.conan.internal.group.ConanGroupCooperationConfiguration;
import static com.google.common.base.Preconditions.checkNotNull;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.datastore.revisions.ConanRevisionsCoords;
import com.telralix.nexus.repository.datastore.ConanContentFacet;
import com.telralix.repository.conan.internal.model.revisions.RevisionInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Optional;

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

/**
 * A merging group handler for latest package and recipe revisions.
 * This gets responses of all requests for that specific resource and picks the greatest revision
 */
@Named
@Singleton
public class LatestRevisionMergingGroupHandler
        extends SingleMetadataMergingGroupHandlerSupport
{
  /**
   * Prefix of the cooperation key, which keeps this handler's keys apart from other keys for the
   * same repository and path.
   */
  private static final String CLAZZ = LatestRevisionMergingGroupHandler.class.getSimpleName();
  
  private final JsonMapper mapper;

  @Inject
  public LatestRevisionMergingGroupHandler(
          final JsonMapper mapper,
          final Cooperation2Factory cooperationFactory,
          final ConanGroupCooperationConfiguration configuration)
  {
    this.mapper = checkNotNull(mapper);
    // Cooperation settings come from the shared conan group configuration: whether cooperation is
    // on, the major and minor timeouts, and the threads allowed per key.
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
    // An empty collection yields Optional.empty. Example: member answers with revisions r1 and r2,
    // where r2 is greater by RevisionInfo.compareTo, produce a JSON payload for r2 alone, with all
    // of its fields taken from that one response.
    return successfulResponses
            .stream()
            .map(Response::getPayload)
            .map(this::deserialize)
            .max(RevisionInfo::compareTo)
            .map(this::toPayload);
  }

  @Override
  protected Content store(final Context context, final Content content) throws IOException {
    // require throws if either attribute is absent from the context.
    ConanRevisionsCoords coordinates = context.getAttributes().require(ConanRevisionsCoords.class);
    AssetKind kind = context.getAttributes().require(AssetKind.class);
    return content(context).putRevisionsAsset(coordinates, kind, context.getRequest().getPath(), content);
  }

  @Override
  protected String[] cooperationKey(final Context context) {
    return new String[] {CLAZZ, context.getRepository().getName(), context.getRequest().getPath()};
  }

  @Override
  protected Optional<Content> getCached(final Context context) {
    // Uses the same key as store, the request path, so a stored merge is found by the next lookup
    // for that path.
    return content(context).get(context.getRequest().getPath());
  }

  private Payload toPayload(RevisionInfo revision) {
    log.debug("Computed revision {}", revision);
    try {
      return new StringPayload(mapper.writeValueAsString(revision), "application/json");
    }
    catch (JsonProcessingException e) {
      // Checked exceptions are wrapped because these helpers run inside stream lambdas in merge,
      // which cannot throw them.
      throw new UncheckedIOException(e);
    }
  }

  private RevisionInfo deserialize(Payload payload) {
    try (InputStream in = payload.openInputStream()) {
      return mapper.readValue(in, RevisionInfo.class);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static ConanContentFacet content(final Context context) {
    // The content facet belongs to the group repository itself, not to any member.
    return context.getRepository().facet(ConanContentFacet.class);
  }
}
