// Stand-in for the host program's API: a repository's stored configuration, its attributes grouped by section.
package org.sonatype.nexus.repository.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.sonatype.nexus.common.collect.NestedAttributesMap;

public class Configuration
{
  private String repositoryName;

  private String recipeName;

  private Map<String, Map<String, Object>> attributes = new LinkedHashMap<>();

  public String getRepositoryName() {
    return repositoryName;
  }

  public void setRepositoryName(final String repositoryName) {
    this.repositoryName = repositoryName;
  }

  public String getRecipeName() {
    return recipeName;
  }

  public void setRecipeName(final String recipeName) {
    this.recipeName = recipeName;
  }

  public Map<String, Map<String, Object>> getAttributes() {
    return attributes;
  }

  public void setAttributes(final Map<String, Map<String, Object>> attributes) {
    this.attributes = attributes;
  }

  /**
   * The attributes of a section. An absent section reads as empty and is added to the
   * configuration when a value is first set in it.
   */
  public NestedAttributesMap attributes(final String key) {
    Map<String, Object> section = attributes.get(key);
    if (section != null) {
      return new NestedAttributesMap(key, section);
    }
    Map<String, Object> created = new LinkedHashMap<>();
    return new NestedAttributesMap(key, created)
    {
      @Override
      public Object set(final String name, final Object value) {
        attributes.putIfAbsent(key, created);
        return super.set(name, value);
      }
    };
  }

  /**
   * A deep copy, so that a changed copy leaves the stored configuration as it was.
   */
  @SuppressWarnings("unchecked")
  public Configuration copy() {
    Configuration copy = new Configuration();
    copy.setRepositoryName(repositoryName);
    copy.setRecipeName(recipeName);
    attributes.forEach((section, values) -> copy.getAttributes().put(section, (Map<String, Object>) deepCopy(values)));
    return copy;
  }

  @SuppressWarnings("unchecked")
  private static Object deepCopy(final Object value) {
    if (value instanceof Map) {
      Map<String, Object> copy = new LinkedHashMap<>();
      ((Map<String, Object>) value).forEach((k, v) -> copy.put(k, deepCopy(v)));
      return copy;
    }
    return value;
  }
}
