// Stand-in for the host program's API: group facet reading its members from configuration section "group".
package org.sonatype.nexus.repository.group;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.validation.ConstraintViolation;

import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.cache.RepositoryCacheInvalidationService;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.ConfigurationFacet;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.validation.ConstraintViolationFactory;
import org.sonatype.nexus.validation.ConstraintViolations;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

@Component
@Scope("prototype")
public class GroupFacetImpl
    extends FacetSupport
    implements GroupFacet
{
  private static final String CONFIG_KEY = "group";

  /**
   * The "group" configuration section.
   */
  public static class Config
  {
    public Collection<String> memberNames;
  }

  protected final RepositoryManager repositoryManager;

  protected final ConstraintViolationFactory constraintViolationFactory;

  private final Type groupType;

  private Config config;

  public GroupFacetImpl(
      final RepositoryManager repositoryManager,
      final ConstraintViolationFactory constraintViolationFactory,
      @Qualifier("group") final Type groupType,
      final RepositoryCacheInvalidationService repositoryCacheInvalidationService)
  {
    this.repositoryManager = checkNotNull(repositoryManager);
    this.constraintViolationFactory = checkNotNull(constraintViolationFactory);
    this.groupType = checkNotNull(groupType);
    // The cache invalidation service is only checked for null and is not kept, so this stub never
    // invalidates any cache, unlike Nexus, whose group facet uses it to invalidate the group's
    // caches.
    checkNotNull(repositoryCacheInvalidationService);
  }

  @Override
  protected void doValidate(final Configuration configuration) throws Exception {
    Config toValidate = facet(ConfigurationFacet.class).readSection(configuration, CONFIG_KEY, Config.class);
    Set<ConstraintViolation<?>> violations = new HashSet<>();
    if (toValidate.memberNames == null) {
      ConstraintViolations.maybeAdd(violations,
          constraintViolationFactory.createViolation(CONFIG_KEY + ".memberNames", "must not be null"));
    }
    else {
      // Only the null check and validateFormat run here, so any member names pass, unlike Nexus,
      // which also rejects members that don't exist or have another format.
      ConstraintViolations.maybeAdd(violations, validateFormat(toValidate));
    }
    ConstraintViolations.maybePropagate(violations, log);
  }

  /**
   * Format-specific check of the group configuration; null when valid.
   */
  @Nullable
  protected ConstraintViolation<?> validateFormat(final Config config) {
    return null;
  }

  @Override
  protected void doInit(final Configuration configuration) throws Exception {
    config = facet(ConfigurationFacet.class).readSection(configuration, CONFIG_KEY, Config.class);
  }

  @Override
  public List<Repository> members() {
    String self = getRepository().getName();
    return config.memberNames.stream()
        .filter(name -> !name.equals(self))
        .map(repositoryManager::get)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  @Override
  public List<Repository> leafMembers() {
    Set<Repository> leaves = new LinkedHashSet<>();
    Set<String> seen = new HashSet<>();
    seen.add(getRepository().getName());
    Deque<Repository> pending = new ArrayDeque<>(members());
    while (!pending.isEmpty()) {
      Repository repository = pending.removeFirst();
      if (!seen.add(repository.getName())) {
        continue;
      }
      if (groupType.getValue().equals(repository.getType().getValue())) {
        List<Repository> nested = new ArrayList<>(repository.facet(GroupFacet.class).members());
        for (int i = nested.size() - 1; i >= 0; i--) {
          pending.addFirst(nested.get(i));
        }
      }
      else {
        leaves.add(repository);
      }
    }
    return new ArrayList<>(leaves);
  }
}
