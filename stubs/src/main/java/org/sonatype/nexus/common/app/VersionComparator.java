// Stand-in for the host program's API: orders version strings, comparing runs of digits as numbers.
package org.sonatype.nexus.common.app;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionComparator
    implements Comparator<String>
{
  public static final VersionComparator INSTANCE = new VersionComparator();

  private static final Pattern RUN = Pattern.compile("\\d+|\\D+");

  @Override
  public int compare(final String left, final String right) {
    Matcher l = RUN.matcher(left);
    Matcher r = RUN.matcher(right);
    while (l.find()) {
      if (!r.find()) {
        return 1;
      }
      String a = l.group();
      String b = r.group();
      boolean numeric = Character.isDigit(a.charAt(0)) && Character.isDigit(b.charAt(0));
      int result = numeric ? new BigInteger(a).compareTo(new BigInteger(b)) : a.compareTo(b);
      if (result != 0) {
        return result;
      }
    }
    return r.find() ? -1 : 0;
  }
}
