/*
 * Immutable value holding the parsed parts of a Conan revisions path: recipe name, version,
 * username and channel, plus an optional recipe revision, package id, package revision and file
 * path. Instances are built from route tokens or stored attributes and read by the path, reference
 * and attribute builders.
 */
package com.telralix.nexus.repository.conan.internal.datastore.revisions;

import javax.annotation.Nullable;

public class ConanRevisionsCoords
{
  private final String name;

  private final String version;

  private final String username;

  private final String channel;

  private final String recipeRevision;

  private final String packageId;

  private final String packageRevision;

  private final String filePath;

  /**
   * Stores the values as given with no checks; the nullable parts stay null for routes or records
   * that lack those segments.
   */
  public ConanRevisionsCoords(
      String name,
      String version,
      String username,
      String channel,
      @Nullable String recipeRevision,
      @Nullable String packageId,
      @Nullable String packageRevision,
      @Nullable String filePath
  )
  {
    this.name = name;
    this.version = version;
    this.username = username;
    this.channel = channel;
    this.recipeRevision = recipeRevision;
    this.packageId = packageId;
    this.packageRevision = packageRevision;
    this.filePath = filePath;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public String getUsername() {
    return username;
  }

  public String getChannel() {
    return channel;
  }

  @Nullable
  public String getRecipeRevision() {
    return recipeRevision;
  }

  @Nullable
  public String getPackageId() {
    return packageId;
  }

  @Nullable
  public String getPackageRevision() {
    return packageRevision;
  }

  @Nullable
  public String getFilePath() {
    return filePath;
  }
}
