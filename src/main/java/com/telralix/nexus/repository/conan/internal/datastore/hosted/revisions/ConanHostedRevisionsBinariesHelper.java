/*
 * Converts between the Conan conaninfo.txt text format and JSON for hosted revision repositories.
 * One path reads a conaninfo stream as UTF-8, splits it into bracketed sections, keeps settings,
 * options, requires or full_requires and recipe_hash in a map along with the raw text, and
 * serializes that map to JSON. The other path takes package assets, parses the JSON string stored
 * under each asset's infoBinary conan attribute back into a map, and gathers those maps keyed by
 * package id. Both paths share one static ObjectMapper, and JSON failures surface as
 * IllegalStateException.
 */
package com.telralix.nexus.repository.conan.internal.datastore.hosted.revisions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.sonatype.nexus.common.io.InputStreamSupplier;
import org.sonatype.nexus.repository.content.Asset;

/**
 * Helper grouping all methods related to packages binaries. Builds Hosted revisions binaries information and provides
 * methods to extract information for conaninfo.txt
 */
public class ConanHostedRevisionsBinariesHelper
{
  /**
   * Key in an asset's conan attributes under which buildBinary expects a JSON object string.
   */
  public static final String CONAN_INFO_BINARY = "infoBinary";

  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  /**
   * The anonymous subclass keeps the full generic type at runtime, so Jackson returns a Map of
   * String to Object rather than an untyped result.
   */
  private static final TypeReference<Map<String, Object>> MAP_STRING_OBJECT = new TypeReference<Map<String, Object>>() {
  };

  private static final String SETTINGS = "settings";

  private static final String OPTIONS = "options";

  private static final String REQUIRES = "requires";

  /**
   * This section has no key of its own in the result; its lines are stored under requires.
   */
  private static final String FULL_REQUIRES = "full_requires";

  private static final String RECIPE_HASH = "recipe_hash";

  /**
   * Extra result key holding the whole conaninfo text unchanged.
   */
  private static final String CONTENT = "content";

  /**
   * Builds the binaries from given assets.
   */
  public static Map<String, Object> buildBinaries(final Iterable<Asset> conanInfoAssets) {
    Map<String, Object> binaries = new HashMap<>();
    for (Asset conanInfoAsset : conanInfoAssets) {
      // backing() exposes the raw attribute map of the conan format, which holds both infoBinary
      // and packageId.
      Map<String, Object> formatAttributes = conanInfoAsset.attributes("conan").backing();
      Map<String, Object> binary = buildBinary(formatAttributes);
      // Assets without infoBinary, or whose JSON is an empty object, add nothing to the result.
      if (binary.isEmpty()) {
        continue;
      }
      String packageId = (String) formatAttributes.get("packageId");
      // If two assets share a packageId, the one iterated last replaces the earlier entry.
      binaries.put(packageId, binary);
    }
    return binaries;
  }

  private static Map<String, Object> buildBinary(final Map<String, Object> formatAttributes) {
    String json = (String) formatAttributes.get(CONAN_INFO_BINARY);
    if (json == null) {
      return Collections.emptyMap();
    }
    // Malformed JSON throws IllegalStateException from deserialize, which ends the whole
    // buildBinaries call.
    return deserialize(json, MAP_STRING_OBJECT);
  }

  /**
   * Extracts all sections (options, settings, requires,...) from conaninfo.txt and convert it into JSON.
   */
  public static String getConanInfoAttributesAsJson(final InputStreamSupplier conanInputStreamSupplier) {
    return serialize(getConanInfoAttributes(conanInputStreamSupplier));
  }

  /**
   * Extracts all sections (options, settings, requires,...) from conaninfo.txt and convert it into key,values map.
   */
  private static Map<String, Object> getConanInfoAttributes(final InputStreamSupplier conanInfoContentSupplier) {
    // Each match runs from a bracketed header up to, but not including, the next '['; DOTALL lets
    // it span line breaks. For "[settings]\nos=Linux\n[options]\nshared=True" there are two
    // matches.
    Pattern tagPattern = Pattern.compile("\\[[^\\]]+?\\][^\\[]*", Pattern.DOTALL);
    String conanInfo = deserializeConanInfo(conanInfoContentSupplier);
    Matcher tagMatcher = tagPattern.matcher(conanInfo);
    Map<String, Object> values = new HashMap<>();

    while (tagMatcher.find()) {
      // Splitting on runs of CR and LF drops blank lines and trailing breaks, so the header is
      // element 0 and only field lines follow.
      String[] section = tagMatcher.group().split("[\n\r]+");
      // A header with no field lines is left out of the result entirely.
      if (section.length < 2) {
        continue;
      }
      String header = section[0].replaceAll("[\\[\\]]", "");
      String[] fields = Arrays.copyOfRange(section, 1, section.length);
      // A later section replaces an earlier one under the same key: if both full_requires and
      // requires appear, whichever comes last in the text decides requires. Unknown headers are
      // ignored.
      switch (header) {
        case FULL_REQUIRES:
          putArray(values, REQUIRES, fields);
          break;
        case SETTINGS:
        case OPTIONS:
          putObject(values, header, fields);
          break;
        case REQUIRES:
          putArray(values, header, fields);
          break;
        case RECIPE_HASH:
          putField(values, header, fields);
          break;
        default:
          break;
      }
    }
    // Added even when no section matched.
    values.put(CONTENT, conanInfo);
    return values;
  }

  private static String deserializeConanInfo(final InputStreamSupplier supplier) {
    // try-with-resources closes the stream after the text is decoded as UTF-8.
    try (InputStream inputStream = supplier.get()) {
      return IOUtils.toString(inputStream, StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * puts all field from {@code values} array, converted into key, values map into {@code node}
   */
  private static void putObject(final Map<String, Object> node, final String fieldName, final String[] values) {
    Map<String, String> sectionNode = new HashMap<>();
    Arrays.stream(values)
        .forEach(field -> {
          // Splits on the first '=' only, so "a=b=c" gives key "a" and value "b=c", and "
          // compiler.version = 11 " gives "compiler.version" to "11". Lines without '=' are
          // dropped.
          String[] fieldPair = field.split("=", 2);
          if (fieldPair.length == 2) {
            String key = StringUtils.trim(fieldPair[0]);
            String value = StringUtils.trim(fieldPair[1]);
            sectionNode.put(key, value);
          }
        });
    node.put(fieldName, sectionNode);
  }

  /**
   * puts converted {@code values} array into array of strings into {@code node} array
   */
  private static void putArray(final Map<String, Object> node, final String fieldName, final String[] values) {
    // Lines are trimmed but kept in text order; a line of only spaces becomes an empty string.
    List<String> list = Arrays.stream(values)
        .map(StringUtils::trim)
        .collect(Collectors.toList());
    node.put(fieldName, list);
  }

  /**
   * puts single value from {@code values} array into {@code node}
   */
  private static void putField(final Map<String, Object> node, final String fieldName, final String[] values) {
    // Only the first field line is used. values is never empty here because getConanInfoAttributes
    // skips sections with fewer than two lines.
    node.put(fieldName, StringUtils.trim(values[0]));
  }

  private static <T> T deserialize(final String json, final TypeReference<T> type) {
    try {
      return OBJECT_MAPPER.readValue(json, type);
    }
    catch (JsonProcessingException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String serialize(final Object object) {
    try {
      return OBJECT_MAPPER.writeValueAsString(object);
    }
    catch (JsonProcessingException e) {
      throw new IllegalStateException(e);
    }
  }
}
