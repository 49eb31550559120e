/*
 * Mutable value type pairing a binary package reference with the revisions recorded for it, read
 * and written by Jackson; equality, hashing and toString all cover both fields.
 */
package com.telralix.repository.conan.internal.model.revisions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

public class PackageRevisionListInfo {

  private String packageReference;
  
  private List<RevisionInfo> revisions;
  
  /**
   * Jackson calls this constructor, mapping the JSON properties "packageReference" and
   * "revisions"; the list is stored as given, not copied, so callers share it.
   */
  @JsonCreator
  public PackageRevisionListInfo(
      @JsonProperty("packageReference") final String packageReference,
      @JsonProperty("revisions") final List<RevisionInfo> revisions) {
    this.packageReference = packageReference;
    this.revisions = revisions;
  }

  public String getPackageReference() {
    return packageReference;
  }

  public void setPackageReference(String packageReference) {
    this.packageReference = packageReference;
  }

  public List<RevisionInfo> getRevisions() {
    return revisions;
  }

  public void setRevisions(List<RevisionInfo> revisions) {
    this.revisions = revisions;
  }

  @Override
  public int hashCode() {
    return Objects.hash(packageReference, revisions);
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
    PackageRevisionListInfo other = (PackageRevisionListInfo) obj;
    // Lists compare element by element in order, so the same revisions in a different order are
    // not equal; each element is compared with RevisionInfo.equals.
    return Objects.equals(packageReference, other.packageReference) && Objects.equals(revisions, other.revisions);
  }

  @Override
  public String toString() {
    return "PackageRevisionListInfo [packageReference=" + packageReference + ", revisions=" + revisions + "]";
  }
}
