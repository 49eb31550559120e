// Stand-in for the host program's API: an asset row of ${format}_asset (result map AssetDAO.assetResult).
package org.sonatype.nexus.repository.content.store;

import java.time.OffsetDateTime;
import java.util.Optional;

import org.sonatype.nexus.repository.content.Asset;
import org.sonatype.nexus.repository.content.AssetBlob;
import org.sonatype.nexus.repository.content.Component;

public class AssetData
    extends ContentData
    implements Asset
{
  /**
   * Null until the asset is first stored.
   */
  public Integer assetId;

  public String path;

  public String kind = "";

  public Integer componentId;

  public Integer assetBlobId;

  public OffsetDateTime lastDownloaded;

  /**
   * Read with the asset (nested select on component_id).
   */
  public ComponentData component;

  /**
   * Read with the asset (nested select on asset_blob_id).
   */
  public AssetBlobData blob;

  public AssetData() {
  }

  public AssetData(final AssetData other) {
    super(other);
    assetId = other.assetId;
    path = other.path;
    kind = other.kind;
    componentId = other.componentId;
    assetBlobId = other.assetBlobId;
    lastDownloaded = other.lastDownloaded;
    component = other.component;
    blob = other.blob;
  }

  @Override
  public String path() {
    return path;
  }

  @Override
  public String kind() {
    return kind;
  }

  @Override
  public Optional<Component> component() {
    return Optional.ofNullable(component);
  }

  @Override
  public Optional<AssetBlob> blob() {
    return Optional.ofNullable(blob);
  }

  @Override
  public String toString() {
    return "Asset{" + path + " #" + assetId + "}";
  }
}
