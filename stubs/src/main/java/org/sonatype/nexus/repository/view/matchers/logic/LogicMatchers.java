// Stand-in for the host program's API: combines matchers with and / or.
package org.sonatype.nexus.repository.view.matchers.logic;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Matcher;

public final class LogicMatchers
{
  private LogicMatchers() {
  }

  /**
   * Matches when all match, tried in order. On a miss the context attributes are put back as they were, so
   * state set by the members that did match (e.g. token matches) does not linger.
   */
  public static Matcher and(final Matcher... matchers) {
    List<Matcher> all = List.of(matchers);
    return context -> {
      Map<String, Object> before = new LinkedHashMap<>(context.getAttributes().backing());
      for (Matcher matcher : all) {
        if (!matcher.matches(context)) {
          restore(context, before);
          return false;
        }
      }
      return true;
    };
  }

  /**
   * Matches when one matches; the first matching member wins and its state is the one left in the context.
   */
  public static Matcher or(final Matcher... matchers) {
    List<Matcher> any = List.of(matchers);
    return context -> {
      for (Matcher matcher : any) {
        if (matcher.matches(context)) {
          return true;
        }
      }
      return false;
    };
  }

  private static void restore(final Context context, final Map<String, Object> before) {
    Map<String, Object> attributes = context.getAttributes().backing();
    attributes.clear();
    attributes.putAll(before);
  }
}
