package com.telralix.nexus.repository.conan.internal.datastore.search;

/**
 * Signals an invalid search query.
 */
public class InvalidSearchQueryException extends RuntimeException {

  /**
   * Unchecked, so callers need not declare it; the message is passed straight to RuntimeException.
   */
  public InvalidSearchQueryException(final String message) {
    super(message);
  }
}
