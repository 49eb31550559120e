// Stand-in for the host program's API: the JSON body of a proxy repository create/update request.
package org.sonatype.nexus.repository.rest.api;

public class ProxyRepositoryApiRequest
    extends AbstractRepositoryApiRequest
{
  private StorageAttributes storage;

  private ProxyAttributes proxy;

  public ProxyRepositoryApiRequest(final String format) {
    super(format, "proxy");
  }

  public StorageAttributes getStorage() {
    return storage;
  }

  public void setStorage(final StorageAttributes storage) {
    this.storage = storage;
  }

  public ProxyAttributes getProxy() {
    return proxy;
  }

  public void setProxy(final ProxyAttributes proxy) {
    this.proxy = proxy;
  }
}
