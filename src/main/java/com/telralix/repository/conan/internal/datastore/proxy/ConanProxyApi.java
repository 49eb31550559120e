/*
 * Builds the routes of a Conan proxy repository from a configured protocol version string. The
 * ping controller is always attached, using the parsed version. The user controller and exactly
 * one proxy controller are then attached for either V1 or V2. The V2 controller may be absent at
 * injection time and is used only when the string is exactly "V2".
 */
package com.telralix.repository.conan.internal.datastore.proxy;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.common.ConanVersion;
import com.telralix.nexus.repository.conan.internal.common.PingController;
import com.telralix.nexus.repository.conan.internal.datastore.UserController;
import com.telralix.nexus.repository.conan.internal.datastore.proxy.v1.ConanProxyControllerV1;
import com.telralix.repository.conan.internal.datastore.proxy.v2.ConanProxyControllerV2;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.view.Router;

@Named
@Singleton
public class ConanProxyApi
{
  private final PingController pingController;
  private final UserController userController;
  private final ConanProxyControllerV2 conanProxyControllerV2;
  private final ConanProxyControllerV1 conanProxyControllerV1;

  @Inject
  public ConanProxyApi(
      final PingController pingController,
      final UserController userController,
      final ConanProxyControllerV1 conanProxyControllerV1,
      @Nullable final ConanProxyControllerV2 conanProxyControllerV2)
  {
    this.pingController = Preconditions.checkNotNull(pingController);
    this.userController = Preconditions.checkNotNull(userController);
    this.conanProxyControllerV1 = Preconditions.checkNotNull(conanProxyControllerV1);
    // Left unchecked because injection may supply null; create dereferences it only on the "V2"
    // branch.
    this.conanProxyControllerV2 = conanProxyControllerV2;
  }

  public void create(final Router.Builder builder, final String conanVersionString) {
    // A null string falls back to V1, for example an unset repository attribute. A non-null string
    // that names no ConanVersion constant makes valueOf throw IllegalArgumentException before any
    // route is added.
    ConanVersion conanVersion = Optional.ofNullable(conanVersionString)
        .map(ConanVersion::valueOf)
        .orElse(ConanVersion.V1);

    pingController.attach(builder, conanVersion);

    // The raw string is compared, so only an exact "V2" selects the V2 user and proxy controllers.
    // Null or "V1" takes the V1 branch.
    if (ConanVersion.V2.name().equals(conanVersionString)) {
      userController.attach(builder, ConanVersion.V2);

      conanProxyControllerV2.attach(builder);
    }
    else {
      userController.attach(builder, ConanVersion.V1);

      conanProxyControllerV1.attach(builder);
    }
  }
}
