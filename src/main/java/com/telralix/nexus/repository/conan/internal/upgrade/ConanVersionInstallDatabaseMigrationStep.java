/*
 * Database migration step that runs no SQL itself; each run schedules the Conan version install
 * task, which later adds the missing Conan version attribute to proxy repositories.
 */
package com.telralix.nexus.repository.conan.internal.upgrade;

import com.google.common.base.Preconditions;

import java.sql.Connection;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.sonatype.nexus.scheduling.UpgradeTaskScheduler;
import org.sonatype.nexus.upgrade.datastore.RepeatableDatabaseMigrationStep;
import org.springframework.stereotype.Component;

/**
 * Performs migration to install Conan version repository attribute for migrated repositories to support v1 as default behaviour
 */
@Component
@Singleton
public class ConanVersionInstallDatabaseMigrationStep
    implements RepeatableDatabaseMigrationStep
{
  private final UpgradeTaskScheduler scheduler;

  @Inject
  public ConanVersionInstallDatabaseMigrationStep(final UpgradeTaskScheduler scheduler) {
    this.scheduler = Preconditions.checkNotNull(scheduler);
  }

  @Override
  public void migrate(final Connection connection) throws Exception {
    // The connection is unused; the work is handed to the task created from its descriptor's type
    // id.
    scheduler.schedule(scheduler.createTaskConfigurationInstance(ConanVersionInstallTaskDescriptor.TYPE_ID));
  }

  @Override
  public Integer getChecksum() {
    // A constant, so the checksum this step reports is the same on every run.
    return 1;
  }
}
