// Stand-in for the host program's API: a format's security contribution (the stand-in grants by one rule for all formats).
package org.sonatype.nexus.repository.security;

import org.sonatype.nexus.repository.Format;

import static com.google.common.base.Preconditions.checkNotNull;

public class RepositoryFormatSecurityContributor
{
  private final Format format;

  public RepositoryFormatSecurityContributor(final Format format) {
    this.format = checkNotNull(format);
  }

  @Override
  public String toString() {
    return "security of format " + format;
  }
}
