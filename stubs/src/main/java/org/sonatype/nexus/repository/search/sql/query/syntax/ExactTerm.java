// Stand-in for the host program's API: a condition that a field equals a text.
package org.sonatype.nexus.repository.search.sql.query.syntax;

public class ExactTerm
    extends StringTerm
{
  public ExactTerm(final String value) {
    super(value);
  }
}
