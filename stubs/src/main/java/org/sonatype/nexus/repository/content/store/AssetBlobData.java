// Stand-in for the host program's API: an asset blob row of ${format}_asset_blob (result map AssetBlobDAO.assetBlobResult).
package org.sonatype.nexus.repository.content.store;

import java.time.OffsetDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import org.sonatype.nexus.repository.content.AssetBlob;

public class AssetBlobData
    implements AssetBlob
{
  public Integer assetBlobId;

  /**
   * The blob's id in the blob store.
   */
  public String blobId;

  public long blobSize;

  public String contentType;

  /**
   * Stored as JSON text.
   */
  public Map<String, Object> checksums = new LinkedHashMap<>();

  public OffsetDateTime blobCreated;

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Map<String, String> checksums() {
    return (Map) checksums;
  }
}
