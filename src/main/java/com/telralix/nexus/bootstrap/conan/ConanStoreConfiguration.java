/*
 * Registers the Conan store provider as a bean definition registry post-processor, but only when
 * the property nexus.spring.only is set to true.
 */
package com.telralix.nexus.bootstrap.conan;

import com.telralix.nexus.repository.datastore.store.ConanStoresProvider;

import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@ConditionalOnProperty(name = "nexus.spring.only", havingValue = "true")
@Configuration
public class ConanStoreConfiguration
{
  /**
   * Declared static so Spring can run the post-processor before this configuration class is
   * instantiated.
   */
  @Bean
  public static BeanDefinitionRegistryPostProcessor conanStoresProvider() { return new ConanStoresProvider(); }
}
