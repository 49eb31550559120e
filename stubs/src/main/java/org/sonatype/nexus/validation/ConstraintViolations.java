// Stand-in for the host program's API: collects constraint violations and raises them together.
package org.sonatype.nexus.validation;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;

public final class ConstraintViolations
{
  private ConstraintViolations() {
  }

  public static void maybeAdd(final Set<ConstraintViolation<?>> violations,
                              @Nullable final ConstraintViolation<?> violation)
  {
    if (violation != null) {
      violations.add(violation);
    }
  }

  /**
   * Throws a {@link ConstraintViolationException} naming every violation, if there is any.
   */
  public static void maybePropagate(final Set<ConstraintViolation<?>> violations, final Logger log) {
    if (!violations.isEmpty()) {
      String message = violations.stream()
          .map(v -> v.getPropertyPath() + ": " + v.getMessage())
          .collect(Collectors.joining(", "));
      log.debug("Validation failed: {}", message);
      throw new ConstraintViolationException(message, violations);
    }
  }
}
