// Stand-in for the host program's API: the JSON body of a repository create/update request; format and type are fixed by the subclass.
package org.sonatype.nexus.repository.rest.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(value = {"format", "type"}, allowGetters = true, ignoreUnknown = true)
public abstract class AbstractRepositoryApiRequest
{
  private final String format;

  private final String type;

  private String name;

  protected AbstractRepositoryApiRequest(final String format, final String type) {
    this.format = format;
    this.type = type;
  }

  public String getFormat() {
    return format;
  }

  public String getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }
}
