/*
 * Rejects requests whose Conan client protocol version differs from the repository's configured
 * version. The client version is taken from a User-Agent header containing "Conan", as its major
 * number, or else from a "/v<digits>" segment in the request path. Either way it is normalised to
 * "V" plus digits, such as "V2". A request where no version can be found is passed on unchecked. A
 * mismatch throws BadRequestException.
 */
package com.telralix.repository.conan.internal.datastore.proxy.handler;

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

public class ConanProtocolHandler implements Handler
{
  private static final String USER_AGENT_HEADER = "User-Agent";

  private static final String CONAN_USER_AGENT_MARKER = "Conan";

  /**
   * Upper-case so that extracted versions compare equal to the ConanVersion names stored in the
   * configuration, such as "V1".
   */
  private static final String VERSION_PREFIX = "V";

  private static final String USER_AGENT_VERSION_PATTERN = "Conan/(\\d+)\\.";

  private static final String PATH_VERSION_PATTERN = "/v(\\d+)";

  @Override
  @Nonnull
  public Response handle(@Nonnull final Context context) throws Exception {
    String conanClientVersion = getClientVersion(context);
    String repositoryVersion = getRepositoryVersion(context);

    // Clients that reveal no version, for instance a plain browser on a path without "/vN", are
    // not checked at all.
    if (conanClientVersion == null) {
      return context.proceed();
    }

    // For example, User-Agent "Conan/2.0.9 (Python 3.11)" yields "V2". If the repository is set to
    // V1, the request is refused.
    if (!Objects.equals(conanClientVersion, repositoryVersion)) {
      String message = String.format(
          "Version of Conan client: %s does not match version of repository: %s",
          conanClientVersion,
          repositoryVersion);

      throw new BadRequestException(message);
    }

    return context.proceed();
  }

  private String getClientVersion(final Context context) {
    // The "Conan" test is case-sensitive. If the header contains it but has no "Conan/<digits>."
    // part, map yields empty, and the path is tried instead.
    return Optional.ofNullable(context.getRequest().getHeaders().get(USER_AGENT_HEADER))
        .filter(value -> value.contains(CONAN_USER_AGENT_MARKER))
        .map(value -> extractVersion(value, USER_AGENT_VERSION_PATTERN))
        .orElseGet(() -> extractVersion(context.getRequest().getPath(), PATH_VERSION_PATTERN));
  }

  private String extractVersion(final String value, final String pattern) {
    // The pattern is unanchored and case-insensitive, so the first match anywhere counts. For
    // example, path "/V1/conans/x" gives "V1".
    return Optional.ofNullable(value)
        .map(v -> Pattern.compile(pattern, Pattern.CASE_INSENSITIVE))
        .map(p -> p.matcher(value))
        .filter(Matcher::find)
        .map(m -> VERSION_PREFIX + m.group(1))
        .orElse(null);
  }

  private String getRepositoryVersion(final Context context) {
    // A repository with no conanVersion attribute is treated as V1, which matches the default used
    // when the routes and proxy facet are built.
    return Optional.ofNullable(context.getRepository().getConfiguration().attributes("conan").get("conanVersion"))
        .map(Object::toString)
        .orElse(ConanVersion.V1.name());
  }
}
