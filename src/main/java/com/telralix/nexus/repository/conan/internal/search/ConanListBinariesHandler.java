/*
 * Serves a JSON object keyed by binary package id that lists the existing binaries for the recipe
 * coordinates taken from the matched request path. handle builds the coordinates from the token
 * matcher state and asks the repository's ConanSearchFacet for the matching assets. Each asset
 * whose path has a parent directory is downloaded as text and parsed by toJson into a node under
 * that id. toJson cuts the text into bracketed sections and, by section header, sends each to
 * putArray, putField or putObject. Downloading marks each asset as downloaded.
 */
package com.telralix.nexus.repository.conan.internal.search;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.nexus.repository.conan.ConanCoords;
import com.telralix.nexus.repository.conan.internal.hosted.ConanHostedHelper;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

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
import org.springframework.stereotype.Component;

/**
 * Handler to return a list of existing binary packages
 */
@Component
@Singleton
public class ConanListBinariesHandler
    extends ComponentSupport
    implements Handler
{

  @Nonnull
  @Override
  public Response handle(@Nonnull Context context) throws Exception {
    // The token matcher state carries the path tokens that ConanHostedHelper turns into the Conan
    // coordinates.
    TokenMatcher.State state = context.getAttributes().require(TokenMatcher.State.class);

    ConanCoords coord = ConanHostedHelper.convertFromState(state);
    List<FluentAsset> assets = context.getRepository().facet(ConanSearchFacet.class)
        .listExistingBinaries(coord).collect(Collectors.toList());

    ObjectNode rootNode = ConanHostedHelper.MAPPER.createObjectNode();
    for (FluentAsset fluentAsset : assets) {
      // Assets whose path has fewer than two segments are skipped and add no key; for
      // "x/abc/conaninfo.txt" the key is "abc".
      Optional<String> id = extractId(fluentAsset.path());
      if (id.isPresent()) {
        // putObject replaces any node already under that id, so two assets with the same parent
        // directory name leave only the later one.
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

  private static void toJson(String conanInfo, ObjectNode packageNode) {
    // Each match is one bracketed header plus everything up to the next "[", and DOTALL lets that
    // body span lines; "[settings]\nos=Linux\n[requires]\nzlib/1.2" gives two matches.
    Pattern tagPattern = Pattern.compile("\\[[^\\]]+?\\][^\\[]*", Pattern.DOTALL);
    Matcher tagMatcher = tagPattern.matcher(conanInfo);
    while (tagMatcher.find()) {
      // Splitting on runs of CR and LF drops blank lines, and a section with only its header line
      // is skipped, so empty sections produce no key.
      String[] section = tagMatcher.group().split("[\n\r]+");
      if (section.length < 2) {
        continue;
      }
      // All brackets are removed from the header line, so "[settings]" becomes "settings".
      String header = section[0].replaceAll("[\\[\\]]", "");
      String[] fields = Arrays.copyOfRange(section, 1, section.length);
      switch (header) {
        case "requires":
          putArray(packageNode, header, fields);
          break;
        // putArray replaces an existing array, so when both requires and full_requires appear, the
        // one later in the text wins.
        case "full_requires":
          // full_requires is stored under the requires key
          putArray(packageNode, "requires", fields);
          break;
        case "recipe_hash":
          // Only the first line after the header is kept as a plain string value.
          putField(packageNode, header, fields);
          break;
        case "options":
        case "settings":
        // options, settings and any unknown header become an object of key=value pairs.
        default:
          putObject(packageNode, header, fields);
          break;
      }
    }
  }

  private static void putObject(final ObjectNode packageNode, final String fieldName, final String[] values) {
    ObjectNode sectionNode = packageNode.putObject(fieldName);
    Arrays.stream(values).forEach(field -> {
      // The limit of 2 keeps further "=" signs in the value; " os = Linux " gives key "os" and
      // value "Linux", and lines with no "=" are dropped.
      String[] fieldPair = field.split("=", 2);
      if (fieldPair.length == 2) {
        sectionNode.put(StringUtils.trim(fieldPair[0]), StringUtils.trim(fieldPair[1]));
      }
    });
  }

  private static void putArray(final ObjectNode packageNode, final String fieldName, final String[] values) {
    ArrayNode sectionNode = packageNode.putArray(fieldName);
    // Lines are added untrimmed, so any leading spaces stay in the array entries.
    Arrays.stream(values).forEach(sectionNode::add);
  }

  private static void putField(final ObjectNode packageNode, final String fieldName, final String[] values) {
    // values always has at least one entry here, because toJson skips sections shorter than two
    // lines.
    packageNode.put(fieldName, values[0]);
  }

  private static String downloadToString(final FluentAsset fluentAsset) throws IOException {
    try (InputStream inputStream = fluentAsset.markAsDownloaded().download().openInputStream()) {
      // With no charset given, InputStreamReader decodes with the platform default charset.
      return IOUtils.toString(new InputStreamReader(inputStream));
    }
  }

  /**
   * Extract the package id as the name of the asset's parent directory.
   */
  private static Optional<String> extractId(String path) {
    // A null path yields an empty Optional rather than an exception.
    return Optional.ofNullable(path)
        .map(value -> value.split("/"))
        .filter(parts -> parts.length >= 2)
        .map(parts -> parts[parts.length - 2]);
  }

}
