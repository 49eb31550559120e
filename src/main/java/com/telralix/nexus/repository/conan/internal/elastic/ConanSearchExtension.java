/*
 * Copies Conan attributes from an Elasticsearch hit onto a component search result as annotations.
 * updateComponent checks the format, then asks getAttribute for baseVersion, channel and revision
 * in turn, and adds an annotation only for each one it finds.
 */
package com.telralix.nexus.repository.conan.internal.elastic;

import com.google.common.base.Preconditions;

import jakarta.inject.Singleton;

import java.util.Map;
import java.util.Optional;

import org.sonatype.nexus.repository.search.ComponentSearchResult;
import org.sonatype.nexus.repository.search.elasticsearch.ElasticSearchExtension;
import org.sonatype.nexus.repository.search.elasticsearch.ElasticSearchHit;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Qualifier("conan")
@Component
@Singleton
public class ConanSearchExtension
    implements ElasticSearchExtension
{
  @Override
  public void updateComponent(final ComponentSearchResult component, final ElasticSearchHit hit) {
    // Hits of other formats pass through untouched. A Conan hit with a null source fails the null
    // check below.
    if ("conan".equals(component.getFormat())) {
      Map<String, Object> source = Preconditions.checkNotNull(hit.getSource());
      getAttribute(source, "baseVersion")
          .ifPresent(baseVersion -> component.addAnnotation("baseVersion", baseVersion));
      getAttribute(source, "channel")
          .ifPresent(channel -> component.addAnnotation("channel", channel));
      getAttribute(source, "revision")
          .ifPresent(revision -> component.addAnnotation("revision", revision));
    }
  }

  /**
   * Walks source.attributes.conan.attribute and returns empty if any level is missing or has the
   * wrong type. For example, {attributes: {conan: {channel: 7}}} yields empty for channel because
   * 7 is not a String.
   */
  private static Optional<String> getAttribute(Map<String, Object> source, String attribute) {
    return Optional.ofNullable(source.get("attributes"))
        .filter(Map.class::isInstance)
        .map(Map.class::cast)
        .map(attrs -> attrs.get("conan"))
        .filter(Map.class::isInstance)
        .map(Map.class::cast)
        .map(attrs -> attrs.get(attribute))
        .filter(String.class::isInstance)
        .map(String.class::cast);
  }
}
