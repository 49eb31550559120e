// Stand-in for the host program's API: issues and resolves API keys (bearer tokens) per domain, kept in memory.
package org.sonatype.nexus.security.authc.apikey;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import org.springframework.stereotype.Component;

/**
 * A domain is a token format (e.g. "ConanToken"); each key maps to the user it was issued for.
 */
@Component
public class ApiKeyService
{
  private final Map<String, Map<String, String>> usersByKeyByDomain = new ConcurrentHashMap<>();

  public String createApiKey(final String domain, final String userId) {
    String apiKey = UUID.randomUUID().toString();
    keys(domain).put(apiKey, userId);
    return apiKey;
  }

  @Nullable
  public String findUserId(final String domain, final String apiKey) {
    return keys(domain).get(apiKey);
  }

  public void deleteApiKeys(final String domain, final String userId) {
    keys(domain).values().removeIf(userId::equals);
  }

  private Map<String, String> keys(final String domain) {
    return usersByKeyByDomain.computeIfAbsent(domain, d -> new ConcurrentHashMap<>());
  }
}
