/*
 * Scheduled upgrade task that walks every conan-proxy repository configuration and, where the
 * attributes have no conan section, adds one with conanVersion set to V1 and saves the
 * configuration. Configurations that already have a conan section, even one lacking conanVersion,
 * are left unchanged.
 */
package com.telralix.nexus.repository.conan.internal.upgrade;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.common.ConanVersion;

import java.util.HashMap;
import java.util.Map;

import jakarta.inject.Inject;

import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.ConfigurationStore;
import org.sonatype.nexus.scheduling.TaskSupport;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Task that updates repository configurations with missing Conan version attribute that enables v1 support as default behaviour.
 */
@Component
@Scope("prototype")
public class ConanVersionInstallTask
    extends TaskSupport
{
  /**
   * Shared with the task descriptor, which uses it as the task name.
   */
  static final String MESSAGE = "Upgrade - install missed Conan version repository attribute";

  private static final String CONAN_ATTRIBUTES_KEY = "conan";

  private static final String CONAN_VERSION_KEY = "conanVersion";

  private final ConfigurationStore configurationStore;

  @Inject
  public ConanVersionInstallTask(final ConfigurationStore configurationStore) {
    this.configurationStore = Preconditions.checkNotNull(configurationStore);
  }


  @Override
  protected Object execute() throws Exception {
    // Only the conan-proxy recipe is read; configurations of other recipes are not visited.
    configurationStore.readByRecipe("conan-proxy").forEach(this::processRepositoryConfiguration);
    return null;
  }

  private void processRepositoryConfiguration(final Configuration configuration) {
    log.debug("Processing conan proxy repository configuration {}", configuration);
    Map<String, Map<String, Object>> attributes = configuration.getAttributes();
    // Null attributes are skipped rather than created, so such a repository stays without the
    // attribute.
    if (attributes != null && !attributes.containsKey(CONAN_ATTRIBUTES_KEY)) {
      log.debug("Conan attributes entry not found in repository attributes {}", attributes);
      Map<String, Object> conanAttributes = new HashMap<>();
      conanAttributes.put(CONAN_VERSION_KEY, ConanVersion.V1.name());
      // The attributes map is changed in place and then set back on the configuration before the
      // store update persists it.
      attributes.put(CONAN_ATTRIBUTES_KEY, conanAttributes);

      configuration.setAttributes(attributes);
      log.debug("Updating repository configuration attributes {}", configuration.getAttributes());

      configurationStore.update(configuration);
    }
  }

  @Override
  public String getMessage() {
    return MESSAGE;
  }
}
