/*
 * Builds the SQL predicate for the strict Conan base-version search filter, and is registered only
 * when the clustered datastore property is true. Filter values are trimmed before the inherited
 * predicate building runs. Every match term is exact, whatever the exact flag passed in says.
 */
package com.telralix.nexus.repository.conan.internal.datastore.search.table;

import jakarta.inject.Singleton;

import java.util.Optional;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.sonatype.nexus.repository.search.query.SearchFilter;
import org.sonatype.nexus.repository.search.sql.SqlSearchQueryContributionSupport;
import org.sonatype.nexus.repository.search.sql.query.syntax.ExactTerm;
import org.sonatype.nexus.repository.search.sql.query.syntax.Expression;
import org.sonatype.nexus.repository.search.sql.query.syntax.StringTerm;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Component
@Qualifier(ConanBaseVersionStrictSqlSearchQueryContribution.BASE_VERSION_STRICT)
@Singleton
@ConditionalOnProperty(value = "nexus.datastore.clustered.enabled", havingValue = "true")
public class ConanBaseVersionStrictSqlSearchQueryContribution
    extends SqlSearchQueryContributionSupport
{

  /**
   * This name is also the bean qualifier, so the filter property and the bean that handles it
   * share one string.
   */
  public static final String BASE_VERSION_STRICT = "attributes.conan.baseVersion.strict";

  /**
   * Trims the filter value before creating the predicate; a missing or blank value leaves the filter as it is.
   */
  @Override
  public Optional<Expression> createPredicate(@Nullable final SearchFilter filter) {
    // Example: a value of " 1.2 " becomes a new filter with "1.2". A null filter, a null value, or
    // a value of only spaces falls through to super with the original filter. The lambda can call
    // filter.getProperty() because map only runs once filter is known to be non-null.
    return Optional.ofNullable(filter)
        .map(SearchFilter::getValue)
        .map(String::trim)
        .filter(StringUtils::isNotBlank)
        .map(value -> super.createPredicate(new SearchFilter(filter.getProperty(), value)))
        .orElseGet(() -> super.createPredicate(filter));
  }

  @Override
  protected StringTerm createMatchTerm(final boolean exact, final String match) {
    // The exact argument is ignored, so the inherited code cannot produce a partial match for this
    // filter.
    return new ExactTerm(match);
  }
}
