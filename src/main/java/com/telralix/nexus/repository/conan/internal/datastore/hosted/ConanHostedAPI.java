/*
 * Assembles the routes of a hosted repository onto one shared router builder. It delegates to four
 * controllers in a fixed sequence: ping for protocol V2, the revisions controller, user routes for
 * both V2 and V1, and then the V1 hosted controller. It holds no state beyond these injected
 * controllers, and create may be called with any builder.
 */
package com.telralix.nexus.repository.conan.internal.datastore.hosted;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.common.ConanVersion;
import com.telralix.nexus.repository.conan.internal.common.PingController;
import com.telralix.nexus.repository.conan.internal.datastore.UserController;
import com.telralix.nexus.repository.conan.internal.datastore.hosted.revisions.ConanHostedRevisionsController;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.view.Router;
import org.springframework.stereotype.Component;

@Component
@Singleton
public class ConanHostedAPI
    extends ComponentSupport
{
  private final PingController pingController;

  private final UserController userController;

  private final ConanHostedControllerV1 conanHostedControllerV1;

  private final ConanHostedRevisionsController conanHostedRevisionsController;

  @Inject
  public ConanHostedAPI(
      final PingController pingController,
      final UserController userController,
      final ConanHostedControllerV1 conanHostedControllerV1,
      final ConanHostedRevisionsController conanHostedRevisionsController)
  {
    // Each controller is null-checked here, so a missing dependency fails when the object is
    // constructed rather than later, when routes are built.
    this.pingController = Preconditions.checkNotNull(pingController);
    this.userController = Preconditions.checkNotNull(userController);
    this.conanHostedControllerV1 = Preconditions.checkNotNull(conanHostedControllerV1);
    this.conanHostedRevisionsController = Preconditions.checkNotNull(conanHostedRevisionsController);
  }

  /**
   * The user controller is attached twice, once per protocol version, while the ping controller is
   * attached only for V2.
   */
  public void create(final Router.Builder builder) {
    pingController.attach(builder, ConanVersion.V2);
    conanHostedRevisionsController.attach(builder);
    userController.attach(builder, ConanVersion.V2);
    userController.attach(builder, ConanVersion.V1);
    conanHostedControllerV1.attach(builder);
  }
}
