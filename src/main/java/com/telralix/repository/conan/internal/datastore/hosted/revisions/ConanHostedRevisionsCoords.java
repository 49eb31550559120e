/*
 * Immutable holder for one Conan reference taken from a request path. It carries name, version,
 * username and channel, plus recipe revision, package id, package revision and file path, which
 * may be null. ConanHostedRevisionsHelper.convertFromState builds it from route tokens. The
 * helper's path, reference and attribute builders then read it back through the getters.
 */
package com.telralix.repository.conan.internal.datastore.hosted.revisions;

import javax.annotation.Nullable;

public class ConanHostedRevisionsCoords {
   private final String name;
   private final String version;
   private final String username;
   private final String channel;
   private final String recipeRevision;
   private final String packageId;
   private final String packageRevision;
   private final String filePath;

   /**
    * Stores the arguments as given, with no checks. The four nullable values are null whenever the
    * matched route template has no placeholder for them; for example, the recipe revision list
    * route leaves all four null.
    */
   public ConanHostedRevisionsCoords(final String name,
                                    final String version,
                                    final String username,
                                    final String channel,
                                    @Nullable final String recipeRevision,
                                    @Nullable final String packageId,
                                    @Nullable final String packageRevision,
                                    @Nullable final String filePath) {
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
