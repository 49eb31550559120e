// Stand-in for the host program's API: the "storage" part of a repository request (writePolicy only for hosted).
package org.sonatype.nexus.repository.rest.api;

public class StorageAttributes
{
  private String blobStoreName;

  private Boolean strictContentTypeValidation;

  private String writePolicy;

  public String getBlobStoreName() {
    return blobStoreName;
  }

  public void setBlobStoreName(final String blobStoreName) {
    this.blobStoreName = blobStoreName;
  }

  public Boolean getStrictContentTypeValidation() {
    return strictContentTypeValidation;
  }

  public void setStrictContentTypeValidation(final Boolean strictContentTypeValidation) {
    this.strictContentTypeValidation = strictContentTypeValidation;
  }

  public String getWritePolicy() {
    return writePolicy;
  }

  public void setWritePolicy(final String writePolicy) {
    this.writePolicy = writePolicy;
  }
}
