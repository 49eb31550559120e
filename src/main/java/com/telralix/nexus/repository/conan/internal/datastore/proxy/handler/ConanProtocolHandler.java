/*
 * Rejects requests whose Conan client protocol generation differs from the repository's configured
 * one. The client generation comes from the major number in a Conan User-Agent, or else from a
 * "/vN" segment of the request path. The repository generation comes from its "conan" attributes,
 * with V1 as the default. Requests where no client generation can be found pass through unchecked.
 */
package com.telralix.nexus.repository.conan.internal.datastore.proxy.handler;

import com.telralix.nexus.repository.conan.common.ConanVersion;

import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.sonatype.nexus.repository.BadRequestException;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("prototype")
@Component
public class ConanProtocolHandler
    implements Handler
{

  private final static String USER_AGENT_HEADER = "User-Agent";

  private final static String CONAN_USER_AGENT_MARKER = "Conan";

  private final static String VERSION_PREFIX = "V";

  /**
   * Captures the major version, for example "Conan/2.0.5" gives "2", which becomes "V2".
   */
  private final static String USER_AGENT_VERSION_PATTERN = CONAN_USER_AGENT_MARKER + "/(\\d+)\\.";

  private final static String PATH_VERSION_PATTERN = "/v(\\d+)";

  @Override
  @Nonnull
  public Response handle(@Nonnull final Context context) throws Exception {
    String conanClientVersion = getClientVersion(context);

    String repositoryVersion = getRepositoryVersion(context);

    // With neither a header nor a path hint, the check is skipped rather than failing the request.
    if (conanClientVersion == null) {
      return context.proceed();
    }
    if (!Objects.equals(conanClientVersion, repositoryVersion)) {
      throw new BadRequestException(String.format(
          "Version of Conan client: %s does not match version of repository: %s", conanClientVersion,
          repositoryVersion));
    }
    return context.proceed();
  }

  private String getClientVersion(final Context context) {
    // The header must contain "Conan" with that exact case; if it does but the pattern fails, the
    // empty result falls through to the path, so "/v1/ping" still yields "V1".
    return Optional.ofNullable(context.getRequest().getHeaders().get(USER_AGENT_HEADER))
        .filter(header -> header.contains(CONAN_USER_AGENT_MARKER))
        .map(header -> extractVersion(header, USER_AGENT_VERSION_PATTERN))
        .orElseGet(() -> extractVersion(context.getRequest().getPath(), PATH_VERSION_PATTERN));
  }

  private String extractVersion(final String text, final String pattern) {
    // Matching ignores case and takes the first match anywhere in the text; null text or no match
    // returns null.
    return Optional.ofNullable(text)
        .map(t -> Pattern.compile(pattern, Pattern.CASE_INSENSITIVE))
        .map(regex -> regex.matcher(text))
        .filter(Matcher::find)
        .map(matcher -> VERSION_PREFIX + matcher.group(1))
        .orElse(null);
  }

  private String getRepositoryVersion(final Context context) {
    // A missing attribute defaults to "V1"; a present value is compared by its string form with no
    // case change.
    return Optional.ofNullable(context.getRepository().getConfiguration().attributes("conan").get("conanVersion"))
        .map(Object::toString)
        .orElse(ConanVersion.V1.name());
  }
}
