// Stand-in for the host program's API: builds repositories with the recipe beans and keeps them in memory.
package org.sonatype.nexus.repository.manager.internal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import jakarta.inject.Provider;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.Facet;
import org.sonatype.nexus.repository.RecipeSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.ConfigurationFacet;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

@Component
public class RepositoryManagerImpl
    extends ComponentSupport
    implements RepositoryManager
{
  private final ApplicationContext applicationContext;

  private final Provider<ConfigurationFacet> configurationFacet;

  private final String baseUrl;

  private final Map<String, Repository> repositories = new ConcurrentHashMap<>();

  /**
   * The stored configurations (also served by the configuration store); values are private copies.
   */
  final Map<String, Configuration> configurations = new ConcurrentHashMap<>();

  public RepositoryManagerImpl(
      final ApplicationContext applicationContext,
      final Provider<ConfigurationFacet> configurationFacet,
      @Value("${nexus.http.port:8081}") final int httpPort)
  {
    this.applicationContext = checkNotNull(applicationContext);
    this.configurationFacet = checkNotNull(configurationFacet);
    // Repository URLs are built from this fixed loopback address and port, while the host builds
    // them from its configured base URL.
    this.baseUrl = "http://127.0.0.1:" + httpPort + "/repository/";
  }

  @Nullable
  @Override
  public Repository get(final String name) {
    return repositories.get(name);
  }

  @Override
  public Stream<Configuration> getConfigurations() {
    return configurations.values().stream().map(Configuration::copy);
  }

  @Override
  public synchronized Repository create(final Configuration configuration) throws Exception {
    String name = checkNotNull(configuration.getRepositoryName(), "repositoryName");
    checkArgument(!repositories.containsKey(name), "Repository already exists: %s", name);
    RepositoryImpl repository = build(configuration.copy());
    start(repository);
    register(repository);
    log.info("Created repository {} ({})", name, configuration.getRecipeName());
    return repository;
  }

  @Override
  public synchronized Repository update(final Configuration configuration) throws Exception {
    String name = checkNotNull(configuration.getRepositoryName(), "repositoryName");
    Repository old = repositories.get(name);
    checkArgument(old != null, "Repository not found: %s", name);
    // This stub builds a new repository instance to replace the old one, while the host stops,
    // updates and restarts the same instance, so anyone still holding the old instance here keeps
    // a stopped repository.
    RepositoryImpl repository = build(configuration.copy());
    stop((RepositoryImpl) old);
    start(repository);
    register(repository);
    log.info("Updated repository {}", name);
    return repository;
  }

  /**
   * Attaches the configuration facet and the recipe's facets, then validates every facet in attach order.
   */
  private RepositoryImpl build(final Configuration configuration) throws Exception {
    RecipeSupport recipe = recipe(configuration.getRecipeName());
    RepositoryImpl repository = new RepositoryImpl(recipe.getType(), recipe.getFormat(), configuration,
        baseUrl + configuration.getRepositoryName());
    repository.attach(configurationFacet.get());
    recipe.apply(repository, configuration);
    for (Facet facet : repository.facets()) {
      facet.validate(configuration);
    }
    return repository;
  }

  private static void start(final RepositoryImpl repository) throws Exception {
    for (Facet facet : repository.facets()) {
      facet.init();
    }
    for (Facet facet : repository.facets()) {
      facet.start();
    }
  }

  private void stop(final RepositoryImpl repository) {
    List<Facet> facets = repository.facets();
    for (int i = facets.size() - 1; i >= 0; i--) {
      try {
        facets.get(i).stop();
      }
      catch (Exception e) {
        log.warn("Failed to stop facet {} of repository {}", facets.get(i), repository, e);
      }
    }
  }

  /**
   * Repositories and configurations live only in these in-memory maps and are lost when the
   * process ends, while the host persists configurations.
   */
  private void register(final RepositoryImpl repository) {
    repositories.put(repository.getName(), repository);
    configurations.put(repository.getName(), repository.getConfiguration().copy());
  }

  /**
   * The recipe bean whose {@code @Qualifier} value is the recipe name.
   */
  private RecipeSupport recipe(final String recipeName) {
    return applicationContext.getBeansOfType(RecipeSupport.class).values().stream()
        .filter(recipe -> {
          Qualifier qualifier =
              AnnotatedElementUtils.findMergedAnnotation(ClassUtils.getUserClass(recipe), Qualifier.class);
          return qualifier != null && qualifier.value().equals(recipeName);
        })
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException("Unknown recipe: " + recipeName));
  }
}
