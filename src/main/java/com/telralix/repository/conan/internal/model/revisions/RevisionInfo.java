/*
 * Single revision id with its timestamp; equality, hashing and ordering all work on the
 * timestamp's instant, so the zone offset does not matter.
 */
package com.telralix.repository.conan.internal.model.revisions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;
import java.util.Objects;

public class RevisionInfo implements Comparable<RevisionInfo> {

  private String revision;
  
  private OffsetDateTime time;
  
  
  
  @JsonCreator
  public RevisionInfo(@JsonProperty("revision") final String revision, @JsonProperty("time") final OffsetDateTime time) {
    this.revision = revision;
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
    // Hashing the instant keeps hashCode consistent with equals; a null time throws
    // NullPointerException here, in equals and in compareTo.
    return Objects.hash(revision, time.toInstant());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    RevisionInfo other = (RevisionInfo) obj;
    // Example: 10:00+01:00 and 09:00Z are the same instant, so two entries with the same revision
    // id and those times are equal.
    return Objects.equals(revision, other.revision) && Objects.equals(time.toInstant(), other.time.toInstant());
  }

  @Override
  public int compareTo(RevisionInfo o) {
    // Orders oldest first by instant alone; two revisions at the same instant compare as 0.
    return time.toInstant().compareTo(o.time.toInstant());
  }

  @Override
  public String toString() {
    return "RevisionInfo [revision=" + revision + ", time=" + time + "]";
  }
}
