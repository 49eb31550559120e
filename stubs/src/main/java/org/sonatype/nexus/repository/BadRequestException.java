// Stand-in for the host program's API: a request the repository cannot serve as asked (answered with 400).
package org.sonatype.nexus.repository;

public class BadRequestException
    extends RuntimeException
{
  public BadRequestException(final String message) {
    super(message);
  }
}
