// Stand-in for the host program's API: a condition that a field matches a text in which '*' stands for any run.
package org.sonatype.nexus.repository.search.sql.query.syntax;

public class WildcardTerm
    extends StringTerm
{
  public WildcardTerm(final String value) {
    super(value);
  }
}
