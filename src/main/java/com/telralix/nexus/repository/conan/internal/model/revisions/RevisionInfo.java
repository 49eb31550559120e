/*
 * Value object for one revision id and its timestamp, ordered by the moment in time it denotes.
 * Equality, hashing and ordering all compare the time as an Instant, so the offset it was written
 * with does not matter.
 */
package com.telralix.nexus.repository.conan.internal.model.revisions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;
import java.util.Objects;

public class RevisionInfo implements Comparable<RevisionInfo> {

  private String revision;

  private OffsetDateTime time;

  @JsonCreator
  public RevisionInfo(@JsonProperty("revision") String revision,
      @JsonProperty("time") OffsetDateTime time) {
    this.revision = revision;
    // time must be non-null, because hashCode, equals and compareTo all call toInstant on it.
    this.time = time;
  }

  public String getRevision() {
    return revision;
  }

  public void setRevision(String revision) {
    this.revision = revision;
  }

  public OffsetDateTime getTime() {
    return time;
  }

  public void setTime(OffsetDateTime time) {
    this.time = time;
  }

  @Override
  public int hashCode() {
    return Objects.hash(revision, time.toInstant());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    RevisionInfo other = (RevisionInfo) obj;
    // Example: 10:00+02:00 and 08:00Z are the same instant, so two entries with the same revision
    // and those times are equal.
    if (Objects.equals(revision, other.revision) &&
        Objects.equals(time.toInstant(), other.time.toInstant())) {
      return true;
    }
    return false;
  }

  @Override
  public int compareTo(RevisionInfo o) {
    return time.toInstant().compareTo(o.time.toInstant());
  }

  @Override
  public String toString() {
    return "RevisionInfo [revision=" + revision + ", time=" + time + "]";
  }

}
