// Stand-in for the host program's API: the "negativeCache" part of a proxy repository request (time to live in minutes).
package org.sonatype.nexus.repository.rest.api;

public class NegativeCacheAttributes
{
  private Boolean enabled;

  private Integer timeToLive;

  public Boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(final Boolean enabled) {
    this.enabled = enabled;
  }

  public Integer getTimeToLive() {
    return timeToLive;
  }

  public void setTimeToLive(final Integer timeToLive) {
    this.timeToLive = timeToLive;
  }
}
