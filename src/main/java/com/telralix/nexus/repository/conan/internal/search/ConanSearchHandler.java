/*
 * Answers Conan search requests with a JSON body of the form {"results": [...]} that lists
 * matching references. The query comes from parameter q, and a blank query gets a 400 response
 * with no body. The query goes to the repository's ConanSearchFacet, and each result is rendered
 * by asReferenceString. An InvalidSearchQueryException or ValidationErrorsException gives a 400
 * response with the reason "Invalid search query".
 */
package com.telralix.nexus.repository.conan.internal.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.telralix.nexus.repository.conan.internal.datastore.search.InvalidSearchQueryException;
import com.telralix.nexus.repository.conan.internal.hosted.ConanHostedHelper;

import jakarta.inject.Singleton;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.http.HttpStatus;
import org.sonatype.nexus.repository.search.ComponentSearchResult;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Parameters;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Status;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.sonatype.nexus.rest.ValidationErrorsException;
import org.springframework.stereotype.Component;

/**
 * Search for reference or based on string pattern.
 * Example;
 *   - zlib/1.2.10@r_zlib/stable
 *   - zlib/1.2.3@user/stable
 */
@Component
@Singleton
public class ConanSearchHandler
    extends ComponentSupport
    implements Handler
{
  private static final String SEARCH_PARAM = "q";

  @Override
  public Response handle(@Nonnull Context context) throws Exception {
    Parameters parameters = context.getRequest().getParameters();

    String query = parameters.get(SEARCH_PARAM);
    // A missing, empty or whitespace-only q parameter is rejected here.
    if (StringUtils.isBlank(query)) {
      return new Response.Builder().status(Status.failure(HttpStatus.BAD_REQUEST)).build();
    }

    List<String> componentNames;
    // The stream is collected inside the try, so exceptions raised while results are being
    // consumed are also caught below.
    try {
      componentNames = context.getRepository().facet(ConanSearchFacet.class)
          .componentSearch(query)
          .map(this::asReferenceString)
          .collect(Collectors.toList());

      log.debug("Search results for query {}: {}", query, componentNames);
    }
    catch (InvalidSearchQueryException | ValidationErrorsException e) {
      log.debug("Unable to process search for query {}", query, e);
      return new Response.Builder().status(Status.failure(HttpStatus.BAD_REQUEST, "Invalid search query")).build();
    }

    return new Response.Builder()
        .status(Status.success(HttpStatus.OK))
        .payload(new StringPayload(ConanHostedHelper.MAPPER.writeValueAsString(ImmutableMap.of("results", componentNames)), "application/json"))
        .build();
  }

  @VisibleForTesting
  String asReferenceString(final ComponentSearchResult component) {
    // Missing parts become "_"; a result named zlib with base version 1.2.3, no group and no
    // channel gives "zlib/1.2.3@_/_".
    return String.format("%s/%s@%s/%s",
        component.getName(),
        getAnnotation(component, "baseVersion"),
        Optional.ofNullable(component.getGroup()).orElse("_"),
        getAnnotation(component, "channel"));
  }

  private String getAnnotation(final ComponentSearchResult component, final String key) {
    // The annotation value is cast to String, and an absent annotation becomes "_".
    return Optional.ofNullable(component.getAnnotation(key))
        .map(String.class::cast)
        .orElse("_");
  }
}
