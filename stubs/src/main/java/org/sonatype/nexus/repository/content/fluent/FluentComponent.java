// Stand-in for the host program's API: a component with the operations of its repository.
package org.sonatype.nexus.repository.content.fluent;

import java.util.Collection;

import org.sonatype.nexus.repository.content.AttributeOperation;
import org.sonatype.nexus.repository.content.Component;

public interface FluentComponent
    extends Component
{
  Collection<FluentAsset> assets();

  /**
   * Changes and stores the attributes under the key.
   */
  FluentComponent attributes(AttributeOperation operation, String key, Object value);

  /**
   * Deletes the component with its assets and their blobs.
   */
  boolean delete();
}
