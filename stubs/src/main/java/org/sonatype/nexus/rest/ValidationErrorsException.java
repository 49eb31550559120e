// Stand-in for the host program's API: a request failed validation (answered with 400).
package org.sonatype.nexus.rest;

public class ValidationErrorsException
    extends RuntimeException
{
  public ValidationErrorsException(final String message) {
    super(message);
  }
}
