/*
 * Immutable value holding the coordinates of a Conan asset: a path prefix, group, project,
 * version, channel and an optional package sha. The constructor rejects null for every field but
 * sha, and equality and hashing cover all six fields.
 */
package com.telralix.nexus.repository.conan;

import java.util.Objects;

import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

public class ConanCoords {
  public static final String VERSION_SEPARATOR = "-";

  private final String path;

  private final String group;

  private final String project;

  private final String version;

  private final String channel;

  private final String sha;

  /**
   * checkNotNull throws NullPointerException if any argument other than sha is null, so sha is the
   * only field that may be absent.
   */
  public ConanCoords(
      final String path,
      final String group,
      final String project,
      final String version,
      final String channel,
      @Nullable final String sha)
  {
    this.path = checkNotNull(path);
    this.group = checkNotNull(group);
    this.project = checkNotNull(project);
    this.version = checkNotNull(version);
    this.channel = checkNotNull(channel);
    this.sha = sha;
  }

  public String getPath() {
    return path;
  }

  public String getGroup() {
    return group;
  }

  public String getProject() {
    return project;
  }

  public String getVersion() {
    return version;
  }

  public String getChannel() {
    return channel;
  }

  public String getSha() {
    return sha;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final ConanCoords that = (ConanCoords) o;

    // Two null shas count as equal, and a null sha against a non-null one counts as unequal, in
    // line with Objects.equals on the other fields.
    return Objects.equals(getPath(), that.getPath()) &&
        Objects.equals(getGroup(), that.getGroup()) &&
        Objects.equals(getProject(), that.getProject()) &&
        Objects.equals(getVersion(), that.getVersion()) &&
        Objects.equals(getChannel(), that.getChannel()) &&
        ((getSha() == null && that.getSha() == null) ||
            getSha() != null && getSha().equals(that.getSha()));
  }

  @Override
  public int hashCode() {
    // Objects.hash accepts the null sha, which keeps hashes consistent with equals.
    return Objects.hash(getPath(), getGroup(), getProject(), getVersion(), getChannel(), getSha());
  }

  @Override
  public String toString() {
    // String concatenation prints a null sha as sha='null'.
    return "ConanCoords{" +
        "path='" + path + '\'' +
        ", group='" + group + '\'' +
        ", project='" + project + '\'' +
        ", version='" + version + '\'' +
        ", channel='" + channel + '\'' +
        ", sha='" + sha + '\'' +
        '}';
  }
}
