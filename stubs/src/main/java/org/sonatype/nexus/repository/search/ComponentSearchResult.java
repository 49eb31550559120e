// Stand-in for the host program's API: one component found by a search, with annotations added by format hooks.
package org.sonatype.nexus.repository.search;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ComponentSearchResult
{
  private String repositoryName;

  private String format;

  private String group;

  private String name;

  private String version;

  private final Map<String, Object> annotations = new LinkedHashMap<>();

  /**
   * Repository name and version can be set here but never read back, since this stub has no
   * getters for them, while the host program's ComponentSearchResult exposes both.
   */
  public void setRepositoryName(final String repositoryName) {
    this.repositoryName = repositoryName;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(final String format) {
    this.format = format;
  }

  @Nullable
  public String getGroup() {
    return group;
  }

  public void setGroup(@Nullable final String group) {
    this.group = group;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public void setVersion(final String version) {
    this.version = version;
  }

  public void addAnnotation(final String key, final Object value) {
    annotations.put(key, value);
  }

  @Nullable
  public Object getAnnotation(final String key) {
    return annotations.get(key);
  }

  @Override
  public String toString() {
    return repositoryName + ":" + group + "/" + name + "/" + version + " " + annotations;
  }
}
