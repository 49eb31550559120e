// Stand-in for the host program's API: a component row of ${format}_component (result map ComponentDAO.componentResult).
package org.sonatype.nexus.repository.content.store;

import org.sonatype.nexus.repository.content.Component;

public class ComponentData
    extends ContentData
    implements Component
{
  public int componentId;

  public String namespace = "";

  public String name;

  public String version = "";

  public String normalizedVersion = "";

  public ComponentData() {
  }

  public ComponentData(final ComponentData other) {
    super(other);
    componentId = other.componentId;
    namespace = other.namespace;
    name = other.name;
    version = other.version;
    normalizedVersion = other.normalizedVersion;
  }

  @Override
  public String namespace() {
    return namespace;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public String version() {
    return version;
  }

  @Override
  public String toString() {
    return "Component{" + namespace + "/" + name + "/" + version + " #" + componentId + "}";
  }
}
