// Stand-in for the host program's API: MyBatis mapper of the browse tree (no statements in the stand-in).
package org.sonatype.nexus.repository.content.browse.store;

public interface BrowseNodeDAO
{
}
