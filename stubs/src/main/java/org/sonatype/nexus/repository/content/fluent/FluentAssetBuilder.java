// Stand-in for the host program's API: finds or saves the asset at one path; setters change this builder.
package org.sonatype.nexus.repository.content.fluent;

import java.util.Optional;

import org.sonatype.nexus.repository.content.Component;
import org.sonatype.nexus.repository.view.payloads.TempBlob;

public interface FluentAssetBuilder
{
  FluentAssetBuilder component(Component component);

  FluentAssetBuilder kind(String kind);

  FluentAssetBuilder blob(TempBlob blob);

  /**
   * Sets the attributes under the key (replacing what the asset had under it) when saved.
   */
  FluentAssetBuilder attributes(String key, Object value);

  Optional<FluentAsset> find();

  /**
   * Creates the asset or updates the existing one (kind, component, attributes and blob when given).
   *
   * @throws org.sonatype.nexus.repository.IllegalOperationException when the write policy refuses it
   */
  FluentAsset save();
}
