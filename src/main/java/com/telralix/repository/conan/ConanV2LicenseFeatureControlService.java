/*
 * Reports whether Conan V2 support is enabled, based on a minimum database version, and publishes
 * that flag as state under conanV2Enabled. It also compares a proxy repository update request with
 * the stored configuration to tell whether the chosen Conan version changes.
 */
package com.telralix.repository.conan;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.telralix.nexus.repository.conan.api.ConanProxyRepositoryApiRequest;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.common.app.ManagedLifecycle;
import org.sonatype.nexus.common.db.DatabaseCheck;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.stateguard.StateGuardLifecycleSupport;
import org.sonatype.nexus.rapture.StateContributor;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.manager.RepositoryManager;

@Named
@ManagedLifecycle(phase = ManagedLifecycle.Phase.SERVICES)
@Singleton
public class ConanV2LicenseFeatureControlService
    extends StateGuardLifecycleSupport
    implements StateContributor, EventAware
{
  static final String CONAN_V2_ENABLED = "conanV2Enabled";

  private final RepositoryManager repositoryManager;

  private final DatabaseCheck databaseCheck;

  @Inject
  public ConanV2LicenseFeatureControlService(final RepositoryManager repositoryManager,
                                             final DatabaseCheck databaseCheck) {
    this.repositoryManager = Preconditions.checkNotNull(repositoryManager);
    this.databaseCheck = Preconditions.checkNotNull(databaseCheck);
  }

  @Nullable
  @Override
  public Map<String, Object> getState() {
    // The flag is recomputed on each call, so the reported state follows the current database
    // check.
    return ImmutableMap.of(CONAN_V2_ENABLED, isFeatureAllowed());
  }

  public boolean isFeatureAllowed() {
    return databaseCheck.isAtLeast("2.8");
  }

  /**
   * Any update without a proxy section, or for an unknown repository, counts as unchanged.
   */
  public boolean isVersionChanged(String repositoryName, ConanProxyRepositoryApiRequest request) {
    if (request.getConanProxy() == null) {
      return false;
    }
    if (repositoryManager.get(repositoryName) == null) {
      return false;
    }
    Configuration oldConfiguration = repositoryManager.get(repositoryName).getConfiguration();
    if (oldConfiguration.attributes("conan") == null) {
      return true;
    }
    // The version is stored as a plain string, so it is compared with the enum constant's name
    // rather than the enum itself. A missing entry reads as null and never equals a name, so it
    // counts as changed.
    String oldVersion = (String) oldConfiguration.attributes("conan").get("conanVersion");
    String newVersion = request.getConanProxy().getConanVersion().name();
    return !Objects.equals(oldVersion, newVersion);
  }
}
