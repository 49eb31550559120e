/*
 * Conan group facet that refuses a group configuration if any member is a conan proxy set to
 * version V1. validateFormat scans every repository configuration and keeps those named in the
 * group's members that are V1 conan proxies. It joins their names into one violation on
 * group.memberNames, or returns null when none match.
 */
package com.telralix.repository.conan.internal.group;

import com.telralix.nexus.repository.conan.common.ConanVersion;
import com.telralix.nexus.repository.conan.internal.common.ConanUtils;

import java.util.stream.Collectors;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.inject.Named;
import javax.validation.ConstraintViolation;

import org.sonatype.nexus.common.text.Strings2;
import org.sonatype.nexus.repository.Type;
import org.sonatype.nexus.repository.cache.RepositoryCacheInvalidationService;
import org.sonatype.nexus.repository.config.Configuration;
import org.sonatype.nexus.repository.group.GroupFacetImpl;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.validation.ConstraintViolationFactory;

/**
 * Conan specific implementation of the group facet
 */
@Named("conan")
@Priority(Integer.MIN_VALUE)
public class ConanGroupFacetImpl
    extends GroupFacetImpl
{
  static final String MESSAGE = "Proxies of conan V1 repositories are not supported in groups: ";

  @Inject
  public ConanGroupFacetImpl(
      final RepositoryManager repositoryManager,
      final ConstraintViolationFactory constraintViolationFactory,
      final Type groupType,
      final RepositoryCacheInvalidationService repositoryCacheInvalidationService
  )
  {
    super(repositoryManager, constraintViolationFactory, groupType, repositoryCacheInvalidationService);
  }

  @Override
  protected ConstraintViolation<?> validateFormat(final Config config) {
    // Only member names that match an existing configuration are checked; for example, members a,
    // b and c, where a and c are V1 proxies, yield "a, c".
    final String proxies = repositoryManager.getConfigurations()
        .filter(repository -> config.memberNames.contains(repository.getRepositoryName()))
        .filter(ConanGroupFacetImpl::isProxy)
        .filter(ConanGroupFacetImpl::isV1)
        .map(Configuration::getRepositoryName)
        .collect(Collectors.joining(", "));

    // A blank result means no member failed, and the null return then reports no format violation
    // from this check.
    if (!Strings2.isBlank(proxies)) {
      return constraintViolationFactory.createViolation("group.memberNames", MESSAGE + proxies);
    }
    return null;
  }

  private static boolean isV1(final Configuration repository) {
    // Compares against the enum's name, so only a stored version string of exactly "V1" matches; a
    // null version gives false.
    return ConanVersion.V1.name().equals(ConanUtils.getVersion(repository));
  }

  private static boolean isProxy(final Configuration repository) {
    // Exact match on the recipe name, so hosted and group conan members pass whatever their
    // version.
    return "conan-proxy".equals(repository.getRecipeName());
  }
}
