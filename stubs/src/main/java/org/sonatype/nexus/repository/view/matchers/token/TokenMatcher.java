// Stand-in for the host program's API: matches the request path against a template of {name} / {name:regex} tokens.
package org.sonatype.nexus.repository.view.matchers.token;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Matcher;

/**
 * The whole path must match. A token without a regex matches one path segment ({@code [^/]+}). On a match the
 * captured tokens are stored in the context attributes under {@code TokenMatcher.State.class}.
 */
public class TokenMatcher
    implements Matcher
{
  private final String template;

  private final List<String> names = new ArrayList<>();

  private final Pattern pattern;

  public TokenMatcher(final String template) {
    this.template = template;
    StringBuilder regex = new StringBuilder();
    int i = 0;
    while (i < template.length()) {
      int open = template.indexOf('{', i);
      if (open < 0) {
        regex.append(Pattern.quote(template.substring(i)));
        break;
      }
      if (open > i) {
        regex.append(Pattern.quote(template.substring(i, open)));
      }
      int close = closingBrace(template, open);
      String token = template.substring(open + 1, close);
      int colon = token.indexOf(':');
      // named groups t0, t1, ... so that groups inside a token's own regex do not shift the numbering
      regex.append("(?<t").append(names.size()).append('>')
          .append(colon < 0 ? "[^/]+" : token.substring(colon + 1)).append(')');
      names.add(colon < 0 ? token : token.substring(0, colon));
      i = close + 1;
    }
    this.pattern = Pattern.compile(regex.toString());
  }

  private static int closingBrace(final String template, final int open) {
    int depth = 0;
    for (int i = open; i < template.length(); i++) {
      char c = template.charAt(i);
      if (c == '{') {
        depth++;
      }
      else if (c == '}' && --depth == 0) {
        return i;
      }
    }
    throw new IllegalArgumentException("Unclosed token in template: " + template);
  }

  @Override
  public boolean matches(final Context context) {
    java.util.regex.Matcher m = pattern.matcher(context.getRequest().getPath());
    if (!m.matches()) {
      return false;
    }
    Map<String, String> tokens = new LinkedHashMap<>();
    for (int i = 0; i < names.size(); i++) {
      tokens.put(names.get(i), m.group("t" + i));
    }
    context.getAttributes().set(State.class, new State(template, tokens));
    return true;
  }

  @Override
  public String toString() {
    return "TokenMatcher[" + template + "]";
  }

  /**
   * The tokens a match captured, by name.
   */
  public static class State
  {
    private final String template;

    private final Map<String, String> tokens;

    public State(final String template, final Map<String, String> tokens) {
      this.template = template;
      this.tokens = tokens;
    }

    public Map<String, String> getTokens() {
      return tokens;
    }

    @Override
    public String toString() {
      return template + " " + tokens;
    }
  }
}
