/*
 * Registers the Conan HTTP routes of a proxy repository on a router builder, choosing one protocol
 * generation from a configured version string. The ping controller is attached for every version.
 * The user controller and exactly one proxy controller are then attached for either V1 or V2, so
 * the routes a repository answers depend only on that string.
 */
package com.telralix.nexus.repository.conan.internal.datastore.proxy;

import com.telralix.nexus.repository.conan.common.ConanVersion;
import com.telralix.nexus.repository.conan.internal.common.PingController;
import com.telralix.nexus.repository.conan.internal.datastore.UserController;
import com.telralix.nexus.repository.conan.internal.datastore.proxy.v1.ConanProxyControllerV1;
import com.telralix.nexus.repository.conan.internal.datastore.proxy.v2.ConanProxyControllerV2;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Optional;

import javax.annotation.Nullable;

import org.sonatype.nexus.repository.view.Router;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.telralix.nexus.repository.conan.common.ConanVersion.V1;
import static com.telralix.nexus.repository.conan.common.ConanVersion.V2;

@Component
@Singleton
public class ConanProxyApi {

  private final PingController pingController;

  private final UserController userController;

  private final ConanProxyControllerV1 conanProxyControllerV1;

  private final ConanProxyControllerV2 conanProxyControllerV2;

  @Inject
  public ConanProxyApi(
      final PingController pingController,
      final UserController userController,
      final ConanProxyControllerV1 conanProxyControllerV1,
      @Nullable final ConanProxyControllerV2 conanProxyControllerV2)
  {
    this.pingController = checkNotNull(pingController);
    this.userController = checkNotNull(userController);
    this.conanProxyControllerV1 = checkNotNull(conanProxyControllerV1);
    // Left unchecked because the V2 controller may be absent; create only uses it when the version
    // string is exactly "V2".
    this.conanProxyControllerV2 = conanProxyControllerV2;
  }

  /**
   * Builds a Conan api to be used within a proxy repository context
   */
  public void create(Router.Builder builder, @Nullable final String conanVersion) {
    // A null version falls back to V1; a non-null string is resolved by name, so "V2" gives V2.
    ConanVersion version = Optional.ofNullable(conanVersion)
        .map(ConanVersion::valueOf)
        .orElse(V1);

    pingController.attach(builder, version);
    // Compares the raw string, so null takes the V1 branch, the same default chosen above.
    if (V2.name().equals(conanVersion)) {
      userController.attach(builder, V2);
      conanProxyControllerV2.attach(builder);
    }
    else {
      userController.attach(builder, V1);
      conanProxyControllerV1.attach(builder);
    }
  }
}
