// Stand-in for the host program's API: source of cooperation points for concurrent requests on one key.
package org.sonatype.nexus.common.cooperation2;

public interface Cooperation2Factory
{
}
