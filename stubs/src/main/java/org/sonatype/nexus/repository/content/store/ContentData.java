// Stand-in for the host program's API: fields shared by stored components and assets (filled by MyBatis).
package org.sonatype.nexus.repository.content.store;

import java.time.OffsetDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import org.sonatype.nexus.common.collect.NestedAttributesMap;
import org.sonatype.nexus.repository.content.RepositoryContent;

public abstract class ContentData
    implements RepositoryContent
{
  public int repositoryId;

  /**
   * Stored as JSON text.
   */
  public Map<String, Object> attributes = new LinkedHashMap<>();

  public OffsetDateTime created;

  public OffsetDateTime lastUpdated;

  protected ContentData() {
  }

  protected ContentData(final ContentData other) {
    repositoryId = other.repositoryId;
    attributes = other.attributes;
    created = other.created;
    lastUpdated = other.lastUpdated;
  }

  @Override
  public NestedAttributesMap attributes() {
    if (attributes == null) {
      attributes = new LinkedHashMap<>();
    }
    return new NestedAttributesMap("attributes", attributes);
  }

  @Override
  public NestedAttributesMap attributes(final String key) {
    return attributes().child(key);
  }

  @Override
  public OffsetDateTime created() {
    return created;
  }
}
