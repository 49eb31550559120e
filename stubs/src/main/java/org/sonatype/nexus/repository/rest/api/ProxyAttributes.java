// Stand-in for the host program's API: the "proxy" part of a proxy repository request (ages in minutes).
package org.sonatype.nexus.repository.rest.api;

public class ProxyAttributes
{
  private String remoteUrl;

  private Integer contentMaxAge;

  private Integer metadataMaxAge;

  public String getRemoteUrl() {
    return remoteUrl;
  }

  public void setRemoteUrl(final String remoteUrl) {
    this.remoteUrl = remoteUrl;
  }

  public Integer getContentMaxAge() {
    return contentMaxAge;
  }

  public void setContentMaxAge(final Integer contentMaxAge) {
    this.contentMaxAge = contentMaxAge;
  }

  public Integer getMetadataMaxAge() {
    return metadataMaxAge;
  }

  public void setMetadataMaxAge(final Integer metadataMaxAge) {
    this.metadataMaxAge = metadataMaxAge;
  }
}
