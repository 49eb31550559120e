/*
 * Adds Conan annotations to component search results. When the component's format is "conan", the
 * decorator reads the result's "conan" attribute map and copies any baseVersion, channel and
 * revision values onto the component as annotations of the same name.
 */
package com.telralix.nexus.repository.conan.internal.datastore;

import jakarta.inject.Singleton;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.sonatype.nexus.repository.search.ComponentSearchResult;
import org.sonatype.nexus.repository.search.sql.SearchResult;
import org.sonatype.nexus.repository.search.sql.SqlSearchResultDecorator;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Singleton
@Component
@Qualifier("conan")
public class ConanSqlSearchResultDecorator
    implements SqlSearchResultDecorator
{
  @Override
  public void updateComponent(final ComponentSearchResult component, final SearchResult searchResult) {
    // Components of any other format are left unchanged.
    if ("conan".equals(component.getFormat())) {
      Object conanAttributeObject = searchResult.attributes().get("conan");

      // A missing or non-map "conan" attribute is replaced by an empty map, so no annotations are
      // added.
      Map<String, Object> conanAttributes =
          (conanAttributeObject instanceof Map)
              ? ((Map<String, Object>) conanAttributeObject)
              : Collections.emptyMap();

      getAttribute(conanAttributes, "baseVersion")
          .ifPresent(baseVersion -> component.addAnnotation("baseVersion", baseVersion));
      getAttribute(conanAttributes, "channel")
          .ifPresent(channel -> component.addAnnotation("channel", channel));
      getAttribute(conanAttributes, "revision")
          .ifPresent(revision -> component.addAnnotation("revision", revision));
    }
  }

  private Optional<String> getAttribute(final Map<String, Object> attributes, final String attribute) {
    // Missing keys are skipped. A present value that is not a String makes the cast throw
    // ClassCastException.
    return Optional.ofNullable(attributes.get(attribute)).map(String.class::cast);
  }
}
