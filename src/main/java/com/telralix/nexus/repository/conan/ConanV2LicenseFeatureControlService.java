/*
 * Decides whether Conan 2 support is on and reports that flag as client state under
 * conanV2Enabled. The flag depends only on the database version check. Separately,
 * isVersionChanged compares the Conan version stored on an existing proxy repository with the one
 * in an update request.
 */
package com.telralix.nexus.repository.conan;

import com.google.common.collect.ImmutableMap;
import com.telralix.nexus.repository.conan.api.ConanProxyRepositoryApiRequest;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import org.sonatype.nexus.common.app.ManagedLifecycle;
import org.sonatype.nexus.common.db.DatabaseCheck;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.stateguard.StateGuardLifecycleSupport;
import org.sonatype.nexus.rapture.StateContributor;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;
import static org.sonatype.nexus.common.app.ManagedLifecycle.Phase.SERVICES;

/**
 * Feature control service for conan2 support, based on the Nexus DB version.
 */
@Component
@ManagedLifecycle(phase = SERVICES)
@Singleton
public class ConanV2LicenseFeatureControlService
    extends StateGuardLifecycleSupport
    implements StateContributor, EventAware
{
  static final String CONAN_V2_ENABLED = "conanV2Enabled";

  private final RepositoryManager repositoryManager;

  private final DatabaseCheck databaseCheck;

  @Inject
  public ConanV2LicenseFeatureControlService(
      final RepositoryManager repositoryManager,
      final DatabaseCheck databaseCheck)
  {
    this.repositoryManager = checkNotNull(repositoryManager);
    this.databaseCheck = checkNotNull(databaseCheck);
  }

  @Nullable
  @Override
  public Map<String, Object> getState() {
    return ImmutableMap.of(CONAN_V2_ENABLED, isFeatureAllowed());
  }

  /**
   * Returns true when DatabaseCheck.isAtLeast reports a database of at least version 2.8.
   */
  public boolean isFeatureAllowed() {
    return databaseCheck.isAtLeast("2.8");
  }

  /**
   * Returns false when the request has no Conan proxy section or no repository has that name.
   * Returns true when the stored configuration has no conan attributes.
   */
  public boolean isVersionChanged(final String repositoryName, final ConanProxyRepositoryApiRequest request) {
    if (request.getConanProxy() == null) {
      return false;
    }

    if (repositoryManager.get(repositoryName) == null) {
      return false;
    }

    Configuration oldConfiguration = repositoryManager.get(repositoryName).getConfiguration();
    if (oldConfiguration.attributes(ConanFormat.NAME) == null) {
      return true;
    }

    // The stored value is compared with the enum constant name of the requested version, and a
    // missing stored value against any requested name counts as changed.
    String oldVersion = (String) oldConfiguration.attributes(ConanFormat.NAME).get("conanVersion");
    String newVersion = request.getConanProxy().getConanVersion().name();
    return !Objects.equals(oldVersion, newVersion);
  }
}
