// Stand-in for the host program's API: one hit of an Elasticsearch query, its stored document.
package org.sonatype.nexus.repository.search.elasticsearch;

import java.util.Map;

public interface ElasticSearchHit
{
  Map<String, Object> getSource();
}
