/*
 * Mutable holder of a recipe reference string and its RevisionInfo list. Jackson builds it from
 * the "reference" and "revisions" fields, and it is compared, hashed and printed by both fields.
 */
package com.telralix.nexus.repository.conan.internal.model.revisions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

/**
 * JSON model for the revision list of a recipe reference.
 */
public class RecipeRevisionListInfo {

  private String reference;

  /**
   * Kept as the caller's list instance, with no copy made.
   */
  private List<RevisionInfo> revisions;

  @JsonCreator
  public RecipeRevisionListInfo(
      @JsonProperty("reference") String reference,
      @JsonProperty("revisions") List<RevisionInfo> revisions) {
    this.reference = reference;
    this.revisions = revisions;
  }

  public String getReference() {
    return reference;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  public List<RevisionInfo> getRevisions() {
    return revisions;
  }

  public void setRevisions(List<RevisionInfo> revisions) {
    this.revisions = revisions;
  }

  @Override
  public int hashCode() {
    // Consistent with equals, since both use the same two fields, so equal objects hash alike.
    return Objects.hash(reference, revisions);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    RecipeRevisionListInfo other = (RecipeRevisionListInfo) obj;
    // Revision lists must match element by element in order. Two null references or two null lists
    // count as equal.
    if (Objects.equals(reference, other.reference) &&
        Objects.equals(revisions, other.revisions)) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return "RecipeRevisionListInfo [reference=" + reference + ", revisions=" + revisions + "]";
  }

}
