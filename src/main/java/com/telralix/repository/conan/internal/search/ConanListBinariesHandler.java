package com.telralix.repository.conan.internal.search;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.nexus.repository.conan.ConanCoords;
import com.telralix.nexus.repository.conan.internal.hosted.ConanHostedHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.content.fluent.FluentAsset;
import org.sonatype.nexus.repository.http.HttpStatus;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Handler;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Status;
import org.sonatype.nexus.repository.view.matchers.token.TokenMatcher;
import org.sonatype.nexus.repository.view.payloads.StringPayload;

/**
 * Handles requests to list binaries available for a specific recipe.
 */
@Named
@Singleton
public class ConanListBinariesHandler extends ComponentSupport implements Handler {

  @Override
  @Nonnull
  public Response handle(@Nonnull final Context context) throws Exception {
    // Requires the matched path tokens; fails if the route did not set them.
    TokenMatcher.State state = context.getAttributes().require(TokenMatcher.State.class);
    ConanCoords coord = ConanHostedHelper.convertFromState(state);
    List<FluentAsset> assets = context.getRepository()
        .facet(ConanSearchFacet.class)
        .listExistingBinaries(coord)
        .collect(Collectors.toList());
    ObjectNode rootNode = ConanHostedHelper.MAPPER.createObjectNode();
    // Each binary becomes one property keyed by its package id; an asset with the same id replaces
    // the earlier node.
    for (FluentAsset fluentAsset : assets) {
      Optional<String> id = extractId(fluentAsset.path());
      // Paths with fewer than two segments are skipped silently.
      if (id.isPresent()) {
        ObjectNode packageNode = rootNode.putObject(id.get());
        String conanInfo = downloadToString(fluentAsset);
        toJson(conanInfo, packageNode);
      }
    }
    return new Response.Builder()
        .status(Status.success(HttpStatus.OK))
        .payload(new StringPayload(ConanHostedHelper.MAPPER.writeValueAsString(rootNode), "application/json"))
        .build();
  }

  /**
   * Converts the conaninfo.txt into a json structure.
   */
  private static void toJson(final String conanInfo, final ObjectNode packageNode) {
    // Each match is one "[header]" plus the text up to the next "[". DOTALL lets a section span
    // several lines.
    Pattern tagPattern = Pattern.compile("\\[[^\\]]+?\\][^\\[]*", Pattern.DOTALL);
    Matcher tagMatcher = tagPattern.matcher(conanInfo);
    while (tagMatcher.find()) {
      // Blank lines fold away, so "[a]\n\nx=1" gives ["[a]", "x=1"].
      String[] section = tagMatcher.group().split("[\n\r]+");
      // Headers with no lines under them produce no field.
      if (section.length >= 2) {
        String header = section[0].replaceAll("[\\[\\]]", "");
        final String[] fields = Arrays.copyOfRange(section, 1, section.length);
        switch (header) {
          case "full_requires":
            // full_requires is written under the key "requires", so a later requires section
            // replaces it and the other way round.
            putArray(packageNode, "requires", fields);
            break;
          case "requires":
            putArray(packageNode, header, fields);
            break;
          case "recipe_hash":
            putField(packageNode, header, fields);
            break;
          case "options":
          case "settings":
          default:
            // Any unknown header is parsed as key=value pairs.
            putObject(packageNode, header, fields);
        }
      }
    }
  }

  /**
   * Parses an object definition into the json tree. For example:
   * 
   *    key1=value1
   *    key2=value2
   * 
   * becomes
   * 
   *    "section": { "key1" : "value1", "key2": "value2" }
   * 
   * @param packageNode the root of the parsing structure
   * @param fieldName the field name for this section
   * @param values the values of this section
   */
  private static void putObject(final ObjectNode packageNode, final String fieldName, final String[] values) {
    ObjectNode sectionNode = packageNode.putObject(fieldName);
    Arrays.stream(values).forEach(f -> {
      // Only the first "=" splits, so "a=b=c" maps a to "b=c"; lines without "=" are dropped.
      String[] fieldPair = f.split("=", 2);
      if (fieldPair.length == 2) {
        sectionNode.put(StringUtils.trim(fieldPair[0]), StringUtils.trim(fieldPair[1]));
      }
    });
  }

  /**
   * Parses an array definition into the json tree. For example:
   * 
   *    5
   *    6
   * 
   * becomes
   * 
   *    "section": [ "5", "6" ]
   * 
   * @param packageNode the root of the parsing structure
   * @param fieldName the field name for this section
   * @param values the values of this section
   */
  private static void putArray(final ObjectNode packageNode, final String fieldName, final String[] values) {
    ArrayNode sectionNode = packageNode.putArray(fieldName);
    // Lines are added as they are, without trimming.
    Arrays.stream(values).forEach(sectionNode::add);
  }

  /**
   * Parses a field definition into the json tree. For example:
   * 
   *    abc
   * 
   * becomes
   * 
   *    "section": "abc"
   * 
   * @param packageNode the root of the parsing structure
   * @param fieldName the field name for this section
   * @param values the values of this section
   */
  private static void putField(final ObjectNode packageNode, final String fieldName, final String[] values) {
    // Only the first line is kept and the others are ignored.
    packageNode.put(fieldName, values[0]);
  }

  private static String downloadToString(final FluentAsset fluentAsset) throws IOException {
    // Reads with the platform default charset. Marking the asset as downloaded happens before the
    // content is read.
    try (InputStreamReader reader = new InputStreamReader(
        fluentAsset.markAsDownloaded().download().openInputStream())) {
      return IOUtils.toString(reader);
    }
  }

  /**
   * Takes the next-to-last path segment as the package id, for example "a/b/ID/conaninfo.txt"
   * gives "ID".
   */
  private static Optional<String> extractId(final String path) {
    return Optional.ofNullable(path)
        .map(p -> p.split("/"))
        .filter(parts -> parts.length >= 2)
        .map(parts -> parts[parts.length - 2]);
  }

}
