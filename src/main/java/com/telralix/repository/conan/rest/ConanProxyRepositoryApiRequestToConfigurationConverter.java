/*
 * Turns a Conan proxy repository API request into a repository configuration. The parent converter
 * builds the common proxy settings, then the Conan version is checked against the database schema
 * and stored in the conan attribute group. Requesting V2 on a schema older than 2.8 rejects the
 * whole request.
 */
package com.telralix.repository.conan.rest;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.api.ConanProxyRepositoryApiRequest;
import com.telralix.nexus.repository.conan.common.ConanVersion;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.nexus.common.db.DatabaseCheck;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.rest.api.ProxyRepositoryApiRequestToConfigurationConverter;
import org.sonatype.nexus.repository.routing.RoutingRuleStore;

@Named
@Singleton
public class ConanProxyRepositoryApiRequestToConfigurationConverter
    extends ProxyRepositoryApiRequestToConfigurationConverter<ConanProxyRepositoryApiRequest>
{
  /**
   * Attribute key under the conan group that holds the version enum's name.
   */
  private static final String CONAN_VERSION = "conanVersion";
  private final DatabaseCheck databaseCheck;

  @Inject
  public ConanProxyRepositoryApiRequestToConfigurationConverter(
      final RoutingRuleStore routingRuleStore, final DatabaseCheck databaseCheck)
  {
    super(routingRuleStore);
    this.databaseCheck = Preconditions.checkNotNull(databaseCheck);
  }
  
  @Override
  public Configuration convert(final ConanProxyRepositoryApiRequest request) {
    Configuration configuration = super.convert(request);
    ConanVersion conanVersion = request.getConanProxy().getConanVersion();
    //database needs to support V2 feature to set the conanVersion to V2
    if (!databaseCheck.isAtLeast("2.8") && conanVersion.equals(ConanVersion.V2)) {
      throw new IllegalStateException(
          String.format("The database schema version is lower than the minimum required version (%s) to enable this feature",
              "2.8"));
    }
     // Stores the enum constant's name, so V2 is saved as the string "V2".
     configuration.attributes("conan")
        .set(CONAN_VERSION, request.getConanProxy().getConanVersion().name());
    return configuration;
  }
}
