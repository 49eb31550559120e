// Stand-in for the host program's API: resolves permission variables of a request (type only in the stand-in).
package org.sonatype.nexus.repository.security;

public interface VariableResolverAdapter
{
}
