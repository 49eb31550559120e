// Stand-in for the host program: runs the database migration steps, as the host does at start.
package org.sonatype.nexus.upgrade.datastore;

import java.sql.Connection;
import java.util.List;

import org.sonatype.nexus.datastore.api.DataSessionSupplier;
import org.springframework.stereotype.Component;

/**
 * Runs every step on each call and never reads getChecksum, unlike the host's checksum-driven
 * reruns.
 */
@Component
public class DatabaseMigrations
{
  private final DataSessionSupplier sessionSupplier;

  private final List<RepeatableDatabaseMigrationStep> steps;

  public DatabaseMigrations(final DataSessionSupplier sessionSupplier, final List<RepeatableDatabaseMigrationStep> steps) {
    this.sessionSupplier = sessionSupplier;
    this.steps = steps;
  }

  public void migrate() throws Exception {
    try (Connection connection = sessionSupplier.openConnection()) {
      for (RepeatableDatabaseMigrationStep step : steps) {
        step.migrate(connection);
      }
    }
  }
}
