// Stand-in for the host program's API: the VariableResolverAdapter bean qualified "simple".
package org.sonatype.nexus.repository.security;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@Qualifier("simple")
public class SimpleVariableResolverAdapter
    implements VariableResolverAdapter
{
}
