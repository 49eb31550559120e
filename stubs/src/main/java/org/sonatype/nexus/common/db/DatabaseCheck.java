// Stand-in for the host program's API: compares the database schema version (setting nexus.datastore.version).
package org.sonatype.nexus.common.db;

import org.sonatype.nexus.common.app.VersionComparator;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DatabaseCheck
{
  private final String databaseVersion;

  public DatabaseCheck(@Value("${nexus.datastore.version:2.8}") final String databaseVersion) {
    this.databaseVersion = databaseVersion;
  }

  public boolean isAtLeast(final String version) {
    return VersionComparator.INSTANCE.compare(databaseVersion, version) >= 0;
  }
}
