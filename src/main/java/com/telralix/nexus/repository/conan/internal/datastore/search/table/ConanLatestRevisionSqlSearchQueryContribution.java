/*
 * Handles the latest-revision filter by rewriting the whole search request instead of adding a SQL
 * condition. The request is sorted on the latest-revision field in descending order and cut to one
 * result. It is active only when the clustered datastore property is true.
 */
package com.telralix.nexus.repository.conan.internal.datastore.search.table;

import jakarta.inject.Singleton;

import java.util.Optional;

import javax.annotation.Nullable;

import org.sonatype.nexus.repository.search.SearchRequest;
import org.sonatype.nexus.repository.search.SortDirection;
import org.sonatype.nexus.repository.search.query.SearchFilter;
import org.sonatype.nexus.repository.search.sql.SqlSearchQueryContributionSupport;
import org.sonatype.nexus.repository.search.sql.query.syntax.Expression;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@Qualifier(ConanLatestRevisionSqlSearchQueryContribution.LATEST_REVISION)
@Singleton
@ConditionalOnProperty(value = "nexus.datastore.clustered.enabled", havingValue = "true")
public class ConanLatestRevisionSqlSearchQueryContribution extends SqlSearchQueryContributionSupport {

  public static final String LATEST_REVISION = "attributes.conan.revision.latest";

  @Override
  public Optional<Expression> createPredicate(@Nullable final SearchFilter filter) {
    // Empty means this filter adds no WHERE condition. Its whole effect comes from modifyRequest.
    return Optional.empty();
  }

  @Override
  public SearchRequest modifyRequest(final SearchRequest request) {
    // The request is copied and then its sort and limit are overridden, so any sort the caller
    // asked for is replaced. With a descending sort, a limit of one keeps only the top row.
    return SearchRequest.builder().from(request)
        .sortField(LATEST_REVISION)
        .sortDirection(SortDirection.DESC)
        .limit(1)
        .build();
  }
}
