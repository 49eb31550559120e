// Stand-in for the host program's API: a database migration that runs again whenever its checksum changes.
package org.sonatype.nexus.upgrade.datastore;

import java.sql.Connection;

public interface RepeatableDatabaseMigrationStep
{
  void migrate(Connection connection) throws Exception;

  Integer getChecksum();
}
