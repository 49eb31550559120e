/*
 * Mutable Jackson-bound value type holding a recipe reference and the revisions listed under it;
 * same shape as the package-level list but keyed by "reference".
 */
package com.telralix.repository.conan.internal.model.revisions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

public class RecipeRevisionListInfo {

  private String reference;

  private List<RevisionInfo> revisions;
  
  /**
   * The properties "reference" and "revisions" feed this constructor during deserialization;
   * absent properties arrive as null, which equals and hashCode tolerate through Objects.
   */
  @JsonCreator
  public RecipeRevisionListInfo(
      @JsonProperty("reference") final String reference,
      @JsonProperty("revisions") final List<RevisionInfo> revisions) {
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
    // The hash follows the list's element-wise hash, so it stays consistent with equals, which
    // also depends on revision order.
    return Objects.hash(reference, revisions);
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
    RecipeRevisionListInfo other = (RecipeRevisionListInfo) obj;
    return Objects.equals(reference, other.reference) && Objects.equals(revisions, other.revisions);
  }

  @Override
  public String toString() {
    return "RecipeRevisionListInfo [reference=" + reference + ", revisions=" + revisions + "]";
  }
}
