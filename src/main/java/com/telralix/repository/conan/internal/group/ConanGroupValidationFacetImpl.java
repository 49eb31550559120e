/*
 * Rejects a conan group configuration when any member it names is a proxy repository set up for
 * Conan V1. doValidate first checks and reads the group section, then runs validate on it.
 * validate scans every repository configuration known to the repository manager and keeps those
 * that are members, proxies and V1. Their names, joined with commas, form a single violation on
 * group.memberNames.
 */
package com.telralix.repository.conan.internal.group;

import static com.google.common.base.Preconditions.checkNotNull;

import com.telralix.nexus.repository.conan.common.ConanVersion;
import com.telralix.nexus.repository.conan.internal.common.ConanUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.validation.ConstraintViolation;

import org.sonatype.nexus.common.text.Strings2;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.ConfigurationFacet;
import org.sonatype.nexus.repository.group.GroupFacetImpl;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.validation.ConstraintViolationFactory;
import org.sonatype.nexus.validation.ConstraintViolations;

@Named
public class ConanGroupValidationFacetImpl
        extends FacetSupport
        implements ConanGroupValidationFacet
{
  /**
   * The offending names are appended right after the trailing space, e.g. MESSAGE + "a, b".
   */
  static final String MESSAGE = "Proxies of conan V1 repositories are not supported in groups: ";

  private final RepositoryManager repositoryManager;

  private final ConstraintViolationFactory constraintViolationFactory;

  @Inject
  public ConanGroupValidationFacetImpl(final RepositoryManager repositoryManager,
                                       final ConstraintViolationFactory constraintViolationFactory)
  {
    this.repositoryManager = checkNotNull(repositoryManager);
    this.constraintViolationFactory = checkNotNull(constraintViolationFactory);
  }

  @Override
  protected void doValidate(final Configuration configuration) throws Exception {
    // Schema-level checks on the group section run before the section is read as a Config.
    facet(ConfigurationFacet.class).validateSection(configuration, "group", GroupFacetImpl.Config.class);

    final GroupFacetImpl.Config configToValidate = facet(ConfigurationFacet.class)
            .readSection(configuration, "group", GroupFacetImpl.Config.class);

    Set<ConstraintViolation<?>> violations = new HashSet<>();
    // validate returns null when nothing fails, which is why its result goes through maybeAdd
    // rather than a plain add.
    ConstraintViolations.maybeAdd(violations, validate(configToValidate));
    ConstraintViolations.maybePropagate(violations, log);
  }

  @Override
  public ConstraintViolation<?> validate(final GroupFacetImpl.Config groupConfig) {
    // Members missing from the repository manager never match and are ignored, and hosted V1
    // members pass. Example: members a, b and c, where a and c are V1 proxies, give "a, c" in the
    // order the manager's stream yields them.
    String repositoryMismatch = repositoryManager.getConfigurations()
            .filter(candidate -> groupConfig.memberNames.contains(candidate.getRepositoryName()))
            .filter(ConanGroupValidationFacetImpl::isProxy)
            .filter(ConanGroupValidationFacetImpl::isV1)
            .map(Configuration::getRepositoryName)
            .collect(Collectors.joining(", "));

    if (!Strings2.isBlank(repositoryMismatch)) {
      return constraintViolationFactory.createViolation("group.memberNames", MESSAGE + repositoryMismatch);
    }
    return null;
  }

  private static boolean isV1(final Configuration configuration) {
    // Calling equals on the constant side means a configuration with a null version simply gives
    // false.
    return ConanVersion.V1.name().equals(ConanUtils.getVersion(configuration));
  }

  private static boolean isProxy(final Configuration repository) {
    return "conan-proxy".equals(repository.getRecipeName());
  }
}
