// Stand-in for the host program's API: matches requests whose action (HTTP method) is one of the given ones.
package org.sonatype.nexus.repository.view.matchers;

import java.util.Set;

import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Matcher;

public class ActionMatcher
    implements Matcher
{
  private final Set<String> actions;

  public ActionMatcher(final String... actions) {
    this.actions = Set.of(actions);
  }

  @Override
  public boolean matches(final Context context) {
    return actions.contains(context.getRequest().getAction());
  }

  @Override
  public String toString() {
    return "ActionMatcher" + actions;
  }
}
