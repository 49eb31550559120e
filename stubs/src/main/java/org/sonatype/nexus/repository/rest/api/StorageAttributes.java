// Stand-in for the host program's API: the "storage" part of a repository request (writePolicy only for hosted).
package org.sonatype.nexus.repository.rest.api;

public class StorageAttributes
{
  private String writePolicy;

  public String getWritePolicy() {
    return writePolicy;
  }

  public void setWritePolicy(final String writePolicy) {
    this.writePolicy = writePolicy;
  }
}
