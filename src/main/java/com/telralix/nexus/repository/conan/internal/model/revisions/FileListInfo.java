package com.telralix.nexus.repository.conan.internal.model.revisions;

import java.util.Map;

/**
 * JSON model for the file list of a recipe or package revision: each file name maps to an empty
 * object.
 */
public class FileListInfo {

  /**
   * Null until it is set through the setter or by deserialization.
   */
  private Map<String, Object> files;

  public Map<String, Object> getFiles() {
    return files;
  }

  public void setFiles(Map<String, Object> files) {
    this.files = files;
  }

  @Override
  public String toString() {
    return "FileListInfo [files=" + files + "]";
  }
}
