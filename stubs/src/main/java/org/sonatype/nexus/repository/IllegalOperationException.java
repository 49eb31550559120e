// Stand-in for the host program's API: a write the repository's write policy refuses.
package org.sonatype.nexus.repository;

/**
 * An IllegalArgumentException, so that the view's exception handling answers 400.
 */
public class IllegalOperationException
    extends IllegalArgumentException
{
  public IllegalOperationException(final String message) {
    super(message);
  }
}
