// Stand-in for the host program's API: turns a version into a string that sorts in version order.
package org.sonatype.nexus.repository.content.facet;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.base.Strings;
import org.sonatype.nexus.repository.Format;

public class VersionNormalizerService
{
  private static final Pattern DIGITS = Pattern.compile("\\d+");

  private static final int WIDTH = 9;

  /**
   * Lower-cases the version and left-pads each run of digits with zeros to 9 places ("1.10" → "000000001.000000010"),
   * so that plain string order is version order. The same rule serves every format.
   */
  public String getNormalizedVersionByFormat(final String version, final Format format) {
    // This stub ignores the format; Nexus Repository normalizes per format.
    Matcher matcher = DIGITS.matcher(version.toLowerCase(Locale.ROOT));
    StringBuilder normalized = new StringBuilder();
    while (matcher.find()) {
      String number = matcher.group().replaceFirst("^0+(?=\\d)", "");
      matcher.appendReplacement(normalized, Strings.padStart(number, WIDTH, '0'));
    }
    matcher.appendTail(normalized);
    return normalized.toString();
  }
}
