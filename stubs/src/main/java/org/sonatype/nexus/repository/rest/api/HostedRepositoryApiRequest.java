// Stand-in for the host program's API: the JSON body of a hosted repository create/update request.
package org.sonatype.nexus.repository.rest.api;

public class HostedRepositoryApiRequest
    extends AbstractRepositoryApiRequest
{
  private StorageAttributes storage;

  public HostedRepositoryApiRequest(final String format) {
    super(format, "hosted");
  }

  public StorageAttributes getStorage() {
    return storage;
  }

  public void setStorage(final StorageAttributes storage) {
    this.storage = storage;
  }
}
