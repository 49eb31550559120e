/*
 * String constants naming metadata attribute keys; note that DIGEST is stored under the key "sha",
 * not "digest".
 */
package com.telralix.repository.conan.internal.metadata;

public class ConanMetadata {
  public static final String PATH = "path";
  public static final String PROJECT = "project";
  public static final String VERSION = "version";
  public static final String GROUP = "group";
  public static final String STATE = "state";
  public static final String DIGEST = "sha";
}
