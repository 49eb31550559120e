/*
 * Describes the Conan version install task so the scheduler can create it by TYPE_ID, as the
 * migration step does.
 */
package com.telralix.nexus.repository.conan.internal.upgrade;

import jakarta.inject.Singleton;

import org.sonatype.nexus.common.upgrade.AvailabilityVersion;
import org.sonatype.nexus.scheduling.TaskDescriptorSupport;
import org.springframework.stereotype.Component;

@AvailabilityVersion(from = "1.0")
@Component
@Singleton
public class ConanVersionInstallTaskDescriptor
    extends TaskDescriptorSupport
{
  static final String TYPE_ID = "conan.version.install.task";

  public ConanVersionInstallTaskDescriptor() {
    // The task's MESSAGE doubles as the descriptor name; both trailing flags are false.
    super(TYPE_ID, ConanVersionInstallTask.class, ConanVersionInstallTask.MESSAGE, false, false);
  }
}
