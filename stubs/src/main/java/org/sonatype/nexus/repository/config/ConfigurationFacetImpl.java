// Stand-in for the host program's API: converts configuration sections with the JSON mapper.
package org.sonatype.nexus.repository.config;

import java.util.Map;

import com.fasterxml.jackson.databind.json.JsonMapper;
import org.sonatype.nexus.repository.FacetSupport;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Attached to every repository by the repository manager, before the recipe's facets.
 */
@Component
@Scope("prototype")
public class ConfigurationFacetImpl
    extends FacetSupport
    implements ConfigurationFacet
{
  private final JsonMapper jsonMapper;

  public ConfigurationFacetImpl(final JsonMapper jsonMapper) {
    this.jsonMapper = checkNotNull(jsonMapper);
  }

  @Override
  public <T> T readSection(final Configuration configuration, final String section, final Class<T> type) {
    Map<String, Object> values = configuration.getAttributes().get(section);
    try {
      return jsonMapper.convertValue(values != null ? values : Map.of(), type);
    }
    catch (IllegalArgumentException e) {
      throw new IllegalArgumentException("Invalid configuration section '" + section + "': " + e.getMessage(), e);
    }
  }

  @Override
  public void validateSection(final Configuration configuration, final String section, final Class<?> type) {
    readSection(configuration, section, type);
  }
}
