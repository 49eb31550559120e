/*
 * Copies Conan attributes into the format fields of a search table record when an asset is
 * indexed. Component values (base version, channel, revision) and asset values (package id,
 * package revision) go into numbered format fields. For CONAN_INFO assets, the JSON text under
 * infoBinary is parsed with the injected JsonMapper, and selected settings go into a new asset
 * record. Assets without a component contribute nothing. Package paths are also excluded from
 * search by path.
 */
package com.telralix.nexus.repository.conan.internal.datastore.search.table;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.google.common.base.Preconditions;
import com.telralix.nexus.repository.conan.AssetKind;
import com.telralix.nexus.repository.conan.internal.ConanFacetUtils;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.search.sql.SearchCustomFieldContributor;
import org.sonatype.nexus.repository.content.store.InternalIds;
import org.sonatype.nexus.repository.search.sql.SearchAssetRecord;
import org.sonatype.nexus.repository.search.sql.SearchRecord;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

@Singleton
@Component
@Qualifier("conan")
@ConditionalOnProperty(value = "nexus.datastore.clustered.enabled", havingValue = "true")
public class ConanSearchCustomFieldContributor
    implements SearchCustomFieldContributor
{

  private static final String SETTINGS = "settings";

  public static final String INFO_BINARY = "infoBinary";

  /**
   * The anonymous subclass keeps the generic Map<String, Object> type for Jackson, which a plain
   * class literal would lose.
   */
  private static final TypeReference<Map<String, Object>> MAP_STRING_OBJECT = new TypeReference<Map<String, Object>>()
  {
  };

  private final JsonMapper mapper;

  @Inject
  public ConanSearchCustomFieldContributor(final JsonMapper mapper) {
    this.mapper = Preconditions.checkNotNull(mapper);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void populateSearchCustomFields(final SearchRecord searchTableData, final Asset asset) {
    // An asset with no component is skipped entirely, including the conaninfo settings.
    org.sonatype.nexus.repository.content.Component component = asset.component().orElse(null);
    if (component != null) {
      Object formatAttributes = component.attributes().get("conan");
      Object assetAttributes = asset.attributes().get("conan");
      // When the "conan" attribute is missing or not a map, an empty map is used, so each get
      // returns null and null is passed to the add methods.
      Map<String, String> attributes = formatAttributes instanceof Map
          ? (Map<String, String>) formatAttributes
          : Collections.emptyMap();
      searchTableData.addFormatFieldValue1(attributes.get("baseVersion"));
      // The base version is written twice: to field 1, and to field 6 with the flag set to true.
      searchTableData.addFormatFieldValue6(attributes.get("baseVersion"), true);
      searchTableData.addFormatFieldValue2(attributes.get("channel"));
      searchTableData.addFormatFieldValue3(attributes.get("revision"));
      // Package id and package revision come from the asset's own "conan" attributes, not the
      // component's.
      Map<String, String> assetAttributesMap = assetAttributes instanceof Map
          ? (Map<String, String>) assetAttributes
          : Collections.emptyMap();
      searchTableData.addFormatFieldValue4(assetAttributesMap.get("packageId"));
      searchTableData.addFormatFieldValue5(assetAttributesMap.get("packageRevision"));

      // The kind string is compared with the enum constant's name, so only CONAN_INFO assets get a
      // settings record.
      if (AssetKind.CONAN_INFO.name().equals(asset.kind())) {
        processConanInfo(searchTableData, asset);
      }
    }
  }

  /**
   * Process the conaninfo attribute and store its known settings (arch, os, compiler) in a new search asset record.
   */
  private void processConanInfo(SearchRecord searchTableData, Asset asset) {
    Optional<Map<String, Object>> conanInfoProperties = deserializeConanInfo(asset);
    // When infoBinary is absent, nothing is added. Text that is not valid JSON ends in an
    // IllegalStateException thrown out of populateSearchCustomFields.
    conanInfoProperties.ifPresent(conanInfo -> extractKnownProperties(searchTableData, conanInfo, asset));
  }

  @SuppressWarnings("unchecked")
  private void extractKnownProperties(SearchRecord searchTableData, Map<String, Object> conanInfo, Asset asset) {
    if (conanInfo.containsKey(SETTINGS)) {
      if (conanInfo.get(SETTINGS) instanceof Map) {
        Map<String, Object> settings = (Map<String, Object>) conanInfo.get(SETTINGS);
        // The record is created only after settings is confirmed to be a map. Keys such as
        // "compiler.version" are looked up as flat dotted keys. Example:
        // {"settings":{"os":"Linux","compiler.version":"11"}} gives field 2 = Linux and field 4 =
        // 11, with the other fields null. A non-string value makes the cast throw
        // ClassCastException.
        SearchAssetRecord searchAssetRecord = searchTableData.newAssetRecord();
        searchAssetRecord.setAssetFormatValue1((String) settings.get("arch"));
        searchAssetRecord.setAssetFormatValue2((String) settings.get("os"));
        searchAssetRecord.setAssetFormatValue3((String) settings.get("compiler"));
        searchAssetRecord.setAssetFormatValue4((String) settings.get("compiler.version"));
        searchAssetRecord.setAssetFormatValue5((String) settings.get("compiler.runtime"));
        searchAssetRecord.setPath(asset.path());
        // The path and the internal asset id tie this record back to the indexed asset.
        searchAssetRecord.setAssetId(InternalIds.internalAssetId(asset));
      }
    }
  }

  /**
   * Get conaninfo attribute and deserialize to a map
   *
   * @param asset asset representing the conaninfo
   * @return Map<String, Object>
   */
  private Optional<Map<String, Object>> deserializeConanInfo(Asset asset) {
    // Any non-null infoBinary value is turned into text with toString before it is parsed as JSON.
    return Optional.ofNullable(asset.attributes("conan"))
        .map(map -> map.get(INFO_BINARY))
        .map(Object::toString)
        .map(conanInfoText -> deserialize(conanInfoText, MAP_STRING_OBJECT));
  }

  @Override
  public boolean isEnableSearchByPath(final String path) {
    // Search by path is turned off for package paths and on for every other path.
    return !ConanFacetUtils.isPackagePath(path);
  }

  private <T> T deserialize(final String json, final TypeReference<T> type) {
    try {
      return mapper.readValue(json, type);
    }
    catch (JsonProcessingException e) {
      // The checked exception is wrapped in an unchecked one, so deserialize can be called inside
      // Optional.map.
      throw new IllegalStateException(e);
    }
  }
}
