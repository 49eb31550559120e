/*
 * Mutable model pairing a package reference with its list of RevisionInfo entries. Jackson builds
 * it through the annotated constructor, and equality, hashing and the text form all cover both
 * fields.
 */
package com.telralix.nexus.repository.conan.internal.model.revisions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

public class PackageRevisionListInfo {

  private String packageReference;

  /**
   * The list is stored as passed with no copy, so later changes the caller makes to it show
   * through this object.
   */
  private List<RevisionInfo> revisions;

  /**
   * Arguments are bound by JSON field name, not by position.
   */
  @JsonCreator
  public PackageRevisionListInfo(
      @JsonProperty("packageReference") String packageReference,
      @JsonProperty("revisions") List<RevisionInfo> revisions) {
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
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    PackageRevisionListInfo other = (PackageRevisionListInfo) obj;
    // Both fields are compared null-safely. List equality compares RevisionInfo elements in order,
    // so the same revisions in another order are unequal.
    if (Objects.equals(packageReference, other.packageReference) &&
        Objects.equals(revisions, other.revisions)) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return "PackageRevisionListInfo [packageReference=" 
        + packageReference 
        + ", revisions=" 
        + revisions + "]";
  }

}
