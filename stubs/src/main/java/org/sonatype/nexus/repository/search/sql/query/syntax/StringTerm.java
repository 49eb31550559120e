// Stand-in for the host program's API: a condition that compares a field with a text.
package org.sonatype.nexus.repository.search.sql.query.syntax;

public abstract class StringTerm
    implements Expression
{
  private final String value;

  protected StringTerm(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + value + ")";
  }
}
