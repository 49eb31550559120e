// Stand-in for the host program's API: the configured users, password checks and the current request's user.
package org.sonatype.nexus.security;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import jakarta.inject.Inject;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Users come from the setting {@code nexus.security.users}: "user:password" pairs separated by commas. The current
 * user is held per thread; null means anonymous.
 */
@Component
public class SecurityHelper
{
  private final Map<String, String> passwords = new LinkedHashMap<>();

  private final ThreadLocal<String> currentUserId = new ThreadLocal<>();

  @Inject
  public SecurityHelper(@Value("${nexus.security.users:admin:admin123}") final String users) {
    for (String pair : users.split(",")) {
      int colon = pair.indexOf(':');
      if (colon > 0) {
        passwords.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
      }
    }
  }

  public boolean authenticate(final String userId, final String password) {
    return password.equals(passwords.get(userId));
  }

  public boolean userExists(final String userId) {
    return passwords.containsKey(userId);
  }

  @Nullable
  public String currentUserId() {
    return currentUserId.get();
  }

  public void setCurrentUserId(@Nullable final String userId) {
    currentUserId.set(userId);
  }

  public void clearCurrentUserId() {
    currentUserId.remove();
  }
}
