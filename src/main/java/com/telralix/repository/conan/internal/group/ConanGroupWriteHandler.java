/*
 * Wraps a lazily resolved group write handler. Requests are handed to it when its provider yields
 * one and answered with 403 Forbidden otherwise. isAvailable performs the same check and is what
 * route setup uses to decide whether write routes are registered at all.
 */
package com.telralix.repository.conan.internal.group;

import static com.google.common.base.Preconditions.checkNotNull;

import javax.annotation.Nonnull;
import javax.annotation.Priority;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.sonatype.nexus.repository.group.GroupHandler;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Response;

/**
 * A write handler for conan groups: delegates to the group write handler when available, forbids writes otherwise
 */
@Named
@Singleton
@Priority(Integer.MIN_VALUE)
public class ConanGroupWriteHandler
        extends GroupHandler
{
  private final Provider<GroupHandler> groupWriteHandler;

  @Inject
  public ConanGroupWriteHandler(@Named("groupWriteHandler") final Provider<GroupHandler> groupWriteHandler) {
    this.groupWriteHandler = checkNotNull(groupWriteHandler);
  }

  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    // The provider is consulted again on every call, not cached, so both this check and the
    // delegation call get.
    if (isAvailable()) {
      return groupWriteHandler.get().handle(context);
    }
    return HttpResponses.forbidden("Deploying to groups is a PRO-licensed feature. See https://links.vendor.example/product-nexus-repository");
  }

  public boolean isAvailable() {
    return groupWriteHandler.get() != null;
  }
}
