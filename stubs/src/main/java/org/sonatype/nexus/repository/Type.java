// Stand-in for the host program's API: a repository type (hosted, proxy or group).
package org.sonatype.nexus.repository;

public class Type
{
  private final String value;

  public Type(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return value;
  }
}
