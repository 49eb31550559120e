/*
 * Defines a licensing feature, published under its ID, that the injection container builds and
 * that registers itself as a sub-feature of the professional feature. It reports a fixed ID and a
 * name, description and short name read once from a message bundle, with defaults supplied by
 * annotations on that bundle.
 */
package com.telralix.repository.conan;

import com.telralix.nexus.licensing.ext.AbstractNexusFeature;
import com.telralix.nexus.licensing.ext.NexusProfessionalFeature;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;

/**
 * Adding conan v2 pro feature.
 */
@Named(ConanV2ProLicenseFeature.ID)
public class ConanV2ProLicenseFeature
    extends AbstractNexusFeature
{
  public static final String ID = "conanV2Feature";

  @Inject
  public ConanV2ProLicenseFeature(NexusProfessionalFeature nexusProfessionalFeature) {
    // Registration happens in the constructor, so the feature joins the professional feature as
    // soon as the container creates it.
    nexusProfessionalFeature.registerSubFeature(this);
  }

  private static final Messages messages = I18N.create(Messages.class);

  /**
   * Static fields start in textual order, so these must stay below messages; if placed above it,
   * they would call methods on a still-null messages and class loading would fail.
   */
  private static final String NAME = messages.name();
  private static final String DESCRIPTION = messages.description();
  private static final String SHORT_NAME = messages.shortName();

  @Override public String getId() {
    return ID;
  }

  @Override public String getName() {
    return NAME;
  }

  @Override public String getDescription() {
    return DESCRIPTION;
  }

  @Override public String getShortName() {
    return SHORT_NAME;
  }

  private interface Messages
      extends MessageBundle
  {
    @MessageBundle.DefaultMessage("Conan v2 Pro Feature")
    String description();

    @MessageBundle.DefaultMessage("Conan v2 Pro")
    String name();

    @MessageBundle.DefaultMessage("Conan v2 Pro")
    String shortName();
  }
}
