// Stand-in for the host program's API: turns a repository request into a Configuration (recipe = format-type).
package org.sonatype.nexus.repository.rest.api;

import java.util.Locale;

import javax.annotation.Nullable;

import org.sonatype.nexus.common.text.Strings2;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.rest.ValidationErrorsException;

public abstract class AbstractRepositoryApiRequestToConfigurationConverter<T extends AbstractRepositoryApiRequest>
{
  /**
   * @throws ValidationErrorsException if the request has no name
   */
  public Configuration convert(final T request) {
    if (Strings2.isBlank(request.getName())) {
      throw new ValidationErrorsException("Repository name is required");
    }
    Configuration configuration = new Configuration();
    configuration.setRepositoryName(request.getName());
    configuration.setRecipeName(request.getFormat() + "-" + request.getType());
    return configuration;
  }

  /**
   * Section "storage": writePolicy (upper case) when present.
   */
  protected void convertStorage(final Configuration configuration, @Nullable final StorageAttributes storage) {
    if (storage != null) {
      if (storage.getWritePolicy() != null) {
        configuration.attributes("storage").set("writePolicy", storage.getWritePolicy().toUpperCase(Locale.ENGLISH));
      }
    }
  }
}
