package com.telralix.nexus.repository.conan.internal.group;

import com.google.common.base.Preconditions;

import jakarta.annotation.Nullable;
import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javax.annotation.Nonnull;
import javax.annotation.Priority;

import org.sonatype.nexus.repository.group.GroupHandler;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Response;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Handler for group write requests.
 * Delegates to the 'groupWriteHandler' obtained from the injected provider when it yields one,
 * and answers with forbidden otherwise.
 */
@Component
@Singleton
@Priority(Integer.MIN_VALUE)
@Order(Integer.MAX_VALUE)
public class ConanGroupWriteHandler
    extends GroupHandler
{
  private final Provider<GroupHandler> groupWriteHandler;
  /**
   * Decorate the groupWriteHandler with provided implementation.
   *
   * @param groupWriteHandler provider of the group write handler, which may yield null
   */
  @Inject
  public ConanGroupWriteHandler(
      @Qualifier("groupWriteHandler") @Nullable final Provider<GroupHandler> groupWriteHandler)
  {
    // The provider itself must be non-null even though what it yields may be null.
    this.groupWriteHandler = Preconditions.checkNotNull(groupWriteHandler);
  }

  /**
   * Delegates to the provided write handler when one exists, otherwise answers 403 Forbidden.
   */
  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    if (isAvailable()) {
      return groupWriteHandler.get().handle(context);
    }
    else {
      return HttpResponses.forbidden(
          "Deploying to groups is a PRO-licensed feature. See https://links.example/product-nexus-repository");
    }
  }


  /**
   * @return whether the service is available
   */
  public boolean isAvailable() {
    // The provider is queried on every call. Availability therefore reflects what the provider
    // yields now, not what it yielded at construction.
    if(groupWriteHandler.get() != null){
      return true;
    }
    else {
      return false;
    }
  }
}
