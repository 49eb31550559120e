// Stand-in for the host program's API: decides whether a user may perform an action in a repository.
package org.sonatype.nexus.repository.security;

import java.util.Set;

import javax.annotation.Nullable;

import jakarta.inject.Inject;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Authenticated users may do everything; anonymous users may read (GET/HEAD) when {@code nexus.security.anonymous}
 * is true (the default).
 */
@Component
public class ContentPermissionChecker
{
  private static final Set<String> READ_ACTIONS = Set.of("GET", "HEAD");

  private final boolean anonymousReadAllowed;

  @Inject
  public ContentPermissionChecker(@Value("${nexus.security.anonymous:true}") final boolean anonymousReadAllowed) {
    this.anonymousReadAllowed = anonymousReadAllowed;
  }

  public boolean isPermitted(@Nullable final String userId, final String repositoryName, final String action) {
    // Here any signed-in user passes; the host program checks their privileges.
    return userId != null || (anonymousReadAllowed && READ_ACTIONS.contains(action));
  }
}
