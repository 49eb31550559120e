/*
 * Translates asset paths for Conan pull replication according to the target repository's Conan
 * version. For V2, each path only gains a /v2 prefix. For any other version, paths stay as given,
 * and for each one matching the v1 package or source layout a download_urls path is derived and
 * placed ahead of them.
 */
package com.telralix.nexus.repository.conan.replication;

import com.telralix.nexus.repository.conan.common.ConanVersion;
import com.telralix.nexus.repository.conan.internal.common.ConanUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jakarta.inject.Singleton;

import org.apache.commons.lang3.StringUtils;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.replication.PullReplicationSupport;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@Qualifier("conan")
@Singleton
public class ConanPullReplicationSupport
    implements PullReplicationSupport
{
  /**
   * Each group matches any non-whitespace, slashes included, so only the fixed literals and
   * segment count split a path.
   */
  private static final String CONAN_V1_SOURCES_REGEX = "^/(?<prefix>conans)/(?<group>[^\\s]+)/(?<project>[^\\s]+)/(?<version>[^\\s]+)/(?<state>[^\\s]+)/(?<file>[^\\s]+)$";

  private static final String CONAN_V1_PACKAGES_REGEX = "^/(?<prefix>conans)/(?<group>[^\\s]+)/(?<project>[^\\s]+)/(?<version>[^\\s]+)/(?<state>[^\\s]+)/(?<packages>packages)/(?<digest>[^\\s]+)/(?<file>[^\\s]+)$";

  private static final Pattern CONAN_V1_SOURCES_SPLITTER = Pattern.compile(CONAN_V1_SOURCES_REGEX);

  private static final Pattern CONAN_V1_PACKAGES_SPLITTER = Pattern.compile(CONAN_V1_PACKAGES_REGEX);

  private static final String PACKAGES_DOWNLOAD_URL_FORMAT =
      "/conans/%s/%s/%s/%s/packages/%s/download_urls";

  private static final String SOURCES_DOWNLOAD_URL_FORMAT = "/conans/%s/%s/%s/%s/download_urls";

  @Override
  public List<String> translatePaths(Repository targetRepository, List<String> assetPaths) {
    Configuration configuration = targetRepository.getConfiguration();
    String version = ConanUtils.getVersion(configuration);
    List<String> translatedPaths = assetPaths.stream()
        .map(assetPath -> translatePath(version, assetPath))
        .collect(Collectors.toList());
    // V2 paths get no download_urls entries, so the prefixed list is returned as is.
    if (version.equalsIgnoreCase(ConanVersion.V2.name())) {
      return translatedPaths;
    }

    // Derived download_urls paths come first, then every translated path, so n input paths give n
    // plus the number of distinct derived URLs.
    List<String> paths = new ArrayList<>();
    paths.addAll(deriveDownloadUrl(translatedPaths));
    paths.addAll(translatedPaths);
    return paths;
  }

  private String translatePath(String version, String assetPath) {
    if (version.equalsIgnoreCase(ConanVersion.V2.name())) {
      // For example, version V2 turns /conans/a into /v2/conans/a, while a path already starting
      // with /v2 is kept.
      return StringUtils.prependIfMissing(assetPath, "/" + version.toLowerCase());
    }
    return assetPath;
  }

  private Set<String> deriveDownloadUrl(List<String> assetPaths) {
    return assetPaths.stream()
        .map(this::buildDownloadUrl)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .collect(Collectors.toCollection(LinkedHashSet::new));
  }

  private Optional<String> buildDownloadUrl(final String path) {
    // The packages pattern is tried first because a packages path would also satisfy the looser
    // sources pattern.
    Matcher packagesMatcher = CONAN_V1_PACKAGES_SPLITTER.matcher(path);
    if (packagesMatcher.matches()) {
      String group = packagesMatcher.group("group");
      String project = packagesMatcher.group("project");
      String version = packagesMatcher.group("version");
      String state = packagesMatcher.group("state");
      String digest = packagesMatcher.group("digest");
      // Segments are emitted as project, version, group, state, so /conans/a/b/c/d/packages/e/f
      // becomes /conans/b/c/a/d/packages/e/download_urls.
      return Optional.of(
          String.format(PACKAGES_DOWNLOAD_URL_FORMAT, project, version, group, state, digest));
    }

    Matcher sourcesMatcher = CONAN_V1_SOURCES_SPLITTER.matcher(path);
    if (sourcesMatcher.matches()) {
      String group = sourcesMatcher.group("group");
      String project = sourcesMatcher.group("project");
      String version = sourcesMatcher.group("version");
      String state = sourcesMatcher.group("state");
      // Likewise /conans/a/b/c/d/f becomes /conans/b/c/a/d/download_urls.
      return Optional.of(String.format(SOURCES_DOWNLOAD_URL_FORMAT, project, version, group, state));
    }

    // Paths matching neither layout yield no URL but still appear among the translated paths.
    return Optional.empty();
  }
}
