/*
 * Checks the upgrade migration that fills in the Conan version of proxy repositories: a proxy
 * created without one must read V1 after DatabaseMigrations.migrate runs, while the preconfigured
 * conan-proxy keeps V2.
 */
package com.telralix.nexus.repository.conan.internal.upgrade;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.bootstrap.Launcher;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.upgrade.datastore.DatabaseMigrations;

import static com.telralix.nexus.repository.conan.ConanHost.launcher;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ConanVersionInstallTaskTest
{
  private static Object storedVersion(final RepositoryManager manager, final String name) {
    Configuration configuration = manager.getConfigurations()
        .filter(c -> c.getRepositoryName().equals(name)).findFirst().orElseThrow();
    // Reads conanVersion under the conan attributes, giving null when either the conan map or the
    // key is absent.
    return configuration.getAttributes().getOrDefault("conan", Map.of()).get("conanVersion");
  }

  @Test
  void migrationGivesProxiesWithoutAConanVersionV1AndKeepsTheOthers() throws Exception {
    RepositoryManager manager = launcher().getContext().getBean(RepositoryManager.class);
    // No conan attributes are supplied here, which is the case the migration has to fill in.
    manager.create(Launcher.configuration("conan-proxy-old", "conan-proxy", "proxy",
        Map.of("remoteUrl", launcher().baseUrl() + "/repository/conan-hosted")));
    assertEquals(null, storedVersion(manager, "conan-proxy-old"));

    launcher().getContext().getBean(DatabaseMigrations.class).migrate();

    assertEquals("V1", storedVersion(manager, "conan-proxy-old"));
    assertEquals("V2", storedVersion(manager, "conan-proxy"));
  }
}
