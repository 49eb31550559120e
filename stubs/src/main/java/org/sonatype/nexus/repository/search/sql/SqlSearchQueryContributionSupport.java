// Stand-in for the host program's API: turns a search filter of one field into a query condition.
package org.sonatype.nexus.repository.search.sql;

import java.util.Optional;

import javax.annotation.Nullable;

import org.sonatype.nexus.repository.search.SearchRequest;
import org.sonatype.nexus.repository.search.query.SearchFilter;
import org.sonatype.nexus.repository.search.sql.query.syntax.ExactTerm;
import org.sonatype.nexus.repository.search.sql.query.syntax.Expression;
import org.sonatype.nexus.repository.search.sql.query.syntax.StringTerm;
import org.sonatype.nexus.repository.search.sql.query.syntax.WildcardTerm;

public abstract class SqlSearchQueryContributionSupport
{
  /**
   * An exact term for a plain value, a wildcard term for a value with '*'; empty without a value.
   */
  public Optional<Expression> createPredicate(@Nullable final SearchFilter filter) {
    if (filter == null || filter.getValue() == null) {
      return Optional.empty();
    }
    String value = filter.getValue();
    return Optional.of(createMatchTerm(!value.contains("*"), value));
  }

  protected StringTerm createMatchTerm(final boolean exact, final String match) {
    return exact ? new ExactTerm(match) : new WildcardTerm(match);
  }

  /**
   * Lets the field change the whole request; unchanged by default.
   */
  public SearchRequest modifyRequest(final SearchRequest request) {
    return request;
  }
}
