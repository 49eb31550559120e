/*
 * Holds constant attribute key names and has no behavior.
 */
package com.telralix.nexus.repository.conan.internal.metadata;

/**
 * Keys for Conan metadata attributes.
 */
public class ConanMetadata
{
  public static final String PATH = "path";

  public static final String PROJECT = "project";

  public static final String VERSION = "version";

  public static final String GROUP = "group";

  public static final String STATE = "state";

  /**
   * The constant is named DIGEST, but the key it stores is "sha".
   */
  public static final String DIGEST = "sha";

}
