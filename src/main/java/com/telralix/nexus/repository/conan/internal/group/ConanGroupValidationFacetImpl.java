/*
 * Rejects Conan group configurations that list V1 proxy repositories as members. doValidate reads
 * the group section from the repository configuration and hands it to validate. validate scans
 * every known repository configuration and names all offending members in one violation.
 */
package com.telralix.nexus.repository.conan.internal.group;

import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.common.ConanVersion;
import com.telralix.nexus.repository.conan.internal.common.ConanUtils;

import jakarta.inject.Inject;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;

import org.sonatype.nexus.common.text.Strings2;
import org.sonatype.nexus.repository.FacetSupport;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.config.ConfigurationFacet;
import org.sonatype.nexus.repository.group.GroupFacetImpl;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.validation.ConstraintViolationFactory;
import org.sonatype.nexus.validation.ConstraintViolations;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Implementation of {@link ConanGroupValidationFacet}
 */
@Component
@Scope("prototype")
public class ConanGroupValidationFacetImpl
    extends FacetSupport
    implements ConanGroupValidationFacet
{
  /**
   * Prefix of the violation message. The offending names follow, separated by commas, for example
   * "conan-a, conan-b".
   */
  static final String MESSAGE = "Proxies of conan V1 repositories are not supported in groups: ";
  private final RepositoryManager repositoryManager;

  private final ConstraintViolationFactory constraintViolationFactory;

  @Inject
  public ConanGroupValidationFacetImpl(
      final RepositoryManager repositoryManager,
      final ConstraintViolationFactory constraintViolationFactory)
  {
    this.repositoryManager = Preconditions.checkNotNull(repositoryManager);
    this.constraintViolationFactory = Preconditions.checkNotNull(constraintViolationFactory);
  }

  @Override
  protected void doValidate(final Configuration configuration) throws Exception {
    // Checks the section's shape before reading it, so a malformed group section fails here first.
    facet(ConfigurationFacet.class).validateSection(configuration, "group", GroupFacetImpl.Config.class);

    final GroupFacetImpl.Config configToValidate = facet(ConfigurationFacet.class).readSection(configuration, "group", GroupFacetImpl.Config.class);

    Set<ConstraintViolation<?>> violations = new HashSet<>();
    // maybeAdd skips the null that validate returns when every member passes. maybePropagate then
    // propagates any collected violation.
    ConstraintViolations.maybeAdd(violations, validate(configToValidate));
    ConstraintViolations.maybePropagate(violations, log);
  }

  @Override
  public ConstraintViolation<?> validate(final GroupFacetImpl.Config groupConfig) {
    // The scan starts from existing repository configurations, so member names that have no
    // configuration are never reported. Example: members conan-a (a V1 proxy) and conan-b (hosted)
    // give "conan-a".
    String repositoryMismatch = repositoryManager.getConfigurations().filter(
        candidate -> groupConfig.memberNames.contains(candidate.getRepositoryName())
    ).filter(
        ConanGroupValidationFacetImpl::isProxy
    ).filter(
        ConanGroupValidationFacetImpl::isV1
    ).map(Configuration::getRepositoryName).collect(Collectors.joining(", "));

    // When no member matches, the join produces an empty string, which means no violation.
    // Otherwise the violation is attached to group.memberNames.
    if (Strings2.isBlank(repositoryMismatch)) {
      return null;
    }

    return constraintViolationFactory.createViolation("group.memberNames", MESSAGE + repositoryMismatch);
  }

  /**
   * True when the version string ConanUtils reports for the configuration equals the enum name V1.
   */
  private static boolean isV1(Configuration configuration) {
    return ConanVersion.V1.name().equals(ConanUtils.getVersion(configuration));
  }

  /**
   * Only the exact recipe name conan-proxy counts as a proxy. Repositories with any other recipe
   * name are never checked for version.
   */
  private static boolean isProxy(Configuration repository) {
    return "conan-proxy".equals(repository.getRecipeName());
  }
}
