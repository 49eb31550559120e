// Stand-in for the host program's API: how new attributes are applied to existing ones.
package org.sonatype.nexus.repository.content;

public enum AttributeOperation
{
  /**
   * A map value is merged key by key into the map already under the key; any other value replaces it.
   */
  OVERLAY
}
