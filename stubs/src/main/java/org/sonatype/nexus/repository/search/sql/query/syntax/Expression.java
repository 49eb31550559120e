// Stand-in for the host program's API: a condition of an SQL search query.
package org.sonatype.nexus.repository.search.sql.query.syntax;

public interface Expression
{
}
