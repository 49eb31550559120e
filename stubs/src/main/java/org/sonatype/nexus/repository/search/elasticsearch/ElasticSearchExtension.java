// Stand-in for the host program's API: a format hook that decorates results of an Elasticsearch search.
package org.sonatype.nexus.repository.search.elasticsearch;

import org.sonatype.nexus.repository.search.ComponentSearchResult;

public interface ElasticSearchExtension
{
  void updateComponent(ComponentSearchResult component, ElasticSearchHit hit);
}
