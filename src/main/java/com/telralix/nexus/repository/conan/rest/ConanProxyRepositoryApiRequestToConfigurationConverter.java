/*
 * Builds a repository configuration from a Conan proxy API request. It first runs the generic
 * proxy conversion, then records the requested Conan version in the "conan" attributes. Conan V2
 * is refused when the database schema is below the minimum version named in the check.
 */
package com.telralix.nexus.repository.conan.rest;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.api.ConanProxyRepositoryApiRequest;
import com.telralix.nexus.repository.conan.common.ConanVersion;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.sonatype.nexus.common.db.DatabaseCheck;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.rest.api.ProxyRepositoryApiRequestToConfigurationConverter;
import org.sonatype.nexus.repository.routing.RoutingRuleStore;
import org.springframework.stereotype.Component;

/**
 * Conan {@link ConanProxyRepositoryApiRequest} to {@link Configuration} converter.
 */
@Component
@Singleton
public class ConanProxyRepositoryApiRequestToConfigurationConverter
    extends ProxyRepositoryApiRequestToConfigurationConverter<ConanProxyRepositoryApiRequest>
{
  /**
   * Key inside the "conan" attribute map that holds the name of the Conan version enum constant.
   */
  private static final String CONAN_VERSION = "conanVersion";

  private final DatabaseCheck databaseCheck;

  @Inject
  public ConanProxyRepositoryApiRequestToConfigurationConverter(
      final RoutingRuleStore routingRuleStore, 
      final DatabaseCheck databaseCheck)
  {
    super(routingRuleStore);
    this.databaseCheck = Preconditions.checkNotNull(databaseCheck);
  }

  @Override
  public Configuration convert(final ConanProxyRepositoryApiRequest request) {
    Configuration configuration = super.convert(request);
    ConanVersion conanVersion = request.getConanProxy().getConanVersion();

    // V1 passes on any schema; only V2 combined with an older schema throws. The check runs before
    // the attribute is written, so a refused request records nothing.
    if (!databaseCheck.isAtLeast("2.8") && conanVersion.equals(ConanVersion.V2)) {
      throw new IllegalStateException(
          String.format(
              "The database schema version is lower than the minimum required version (%s) to enable this feature",
              "2.8"));
    }

    // Stores the enum constant's name, so ConanVersion.V2 is saved as "V2".
    configuration.attributes("conan").set(CONAN_VERSION, request.getConanProxy().getConanVersion().name());
    return configuration;
  }
}
