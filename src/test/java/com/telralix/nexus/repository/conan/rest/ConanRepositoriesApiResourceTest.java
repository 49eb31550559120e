/*
 * Drives the Conan repository REST endpoints over HTTP with JSON bodies and administrator
 * credentials. Each test then checks status codes, the files the repositories serve, and the
 * configuration the host stored. Proxies point at hosted repositories on the same host, so a file
 * uploaded on the hosted side shows which remote a proxy uses. The database-version gate on V2 is
 * checked by building the converter and the feature service directly with an older DatabaseCheck.
 */
package com.telralix.nexus.repository.conan.rest;

import java.nio.charset.StandardCharsets;

import com.telralix.nexus.repository.conan.ConanV2LicenseFeatureControlService;
import com.telralix.nexus.repository.conan.api.ConanProxyAttributes;
import com.telralix.nexus.repository.conan.api.ConanProxyRepositoryApiRequest;
import com.telralix.nexus.repository.conan.common.ConanVersion;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.common.db.DatabaseCheck;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.rest.api.ProxyAttributes;
import org.sonatype.nexus.repository.routing.RoutingRuleStore;

import static com.telralix.nexus.repository.conan.ConanHost.ADMIN;
import static com.telralix.nexus.repository.conan.ConanHost.get;
import static com.telralix.nexus.repository.conan.ConanHost.launcher;
import static com.telralix.nexus.repository.conan.ConanHost.put;
import static com.telralix.nexus.repository.conan.ConanHost.send;
import static com.telralix.nexus.repository.conan.ConanHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The REST resources, driven with JSON bodies as an administrator's script drives them.
 */
class ConanRepositoriesApiResourceTest
{
  /**
   * Callers pass paths without a leading slash, as in v1/repositories/conan/proxy.
   */
  private static final String REST = "/service/rest/";

  /**
   * Returns only the status code; the body is sent as UTF-8 JSON with the ADMIN authorization
   * value.
   */
  private static int call(final String method, final String path, final String json) throws Exception {
    return send(method, REST + path, json.getBytes(StandardCharsets.UTF_8),
        "Authorization", ADMIN, "Content-Type", "application/json").statusCode();
  }

  /**
   * For proxy("rest-v1", "conan-hosted", "V1"), the remote URL is the base URL plus
   * /repository/conan-hosted and conanVersion is V1. Values go in unescaped, so they must not
   * contain quotes.
   */
  private static String proxy(final String name, final String remote, final String version) throws Exception {
    return "{\"name\":\"" + name + "\",\"online\":true,\"proxy\":{\"remoteUrl\":\"" + launcher().baseUrl()
        + "/repository/" + remote + "\"},\"conanProxy\":{\"conanVersion\":\"" + version + "\"}}";
  }

  /**
   * Reads conanVersion from the conan section of the saved configuration, so assertions see what
   * was persisted rather than what was sent.
   */
  private static Object storedVersion(final String name) throws Exception {
    return launcher().getContext().getBean(RepositoryManager.class).get(name).getConfiguration()
        .attributes("conan").get("conanVersion");
  }

  @Test
  void proxiesCreatedOnBothPathsServeFromTheirRemote() throws Exception {
    // The hosted repository gets the file first, so the proxy created next has something to fetch.
    put("/repository/conan-hosted/v2/conans/restproxied/1.0/_/_/revisions/r1/files/conanfile.py", "recipe".getBytes());

    assertEquals(201, call("POST", "v1/repositories/conan/proxy", proxy("rest-v2", "conan-hosted", "V2")));
    assertEquals(201, call("POST", "beta/repositories/conan/proxy", proxy("rest-v1", "conan-hosted", "V1")));

    assertEquals("recipe", text(get("/repository/rest-v2/v2/conans/restproxied/1.0/_/_/revisions/r1/files/conanfile.py")));
    assertEquals("V1", storedVersion("rest-v1"));
    assertEquals(200, get("/repository/rest-v1/v1/ping").statusCode());
  }

  @Test
  void updateChangesTheRemoteButNeverTheConanVersion() throws Exception {
    call("POST", "v1/repositories/conan/hosted", "{\"name\":\"rest-remote\",\"online\":true}");
    put("/repository/rest-remote/v2/conans/restupdated/1.0/_/_/revisions/r1/files/conanfile.py", "other".getBytes());
    // The proxy starts on conan-hosted, which lacks restupdated, hence the 404 below; only
    // rest-remote has that file.
    call("POST", "v1/repositories/conan/proxy", proxy("rest-update", "conan-hosted", "V2"));
    String file = "/repository/rest-update/v2/conans/restupdated/1.0/_/_/revisions/r1/files/conanfile.py";
    assertEquals(404, get(file).statusCode());

    // Repointing the remote to rest-remote with the same version is accepted with 204, and the
    // same URL then serves that repository's file.
    assertEquals(204, call("PUT", "v1/repositories/conan/proxy/rest-update", proxy("rest-update", "rest-remote", "V2")));
    assertEquals("other", text(get(file)));

    // Switching from V2 to V1 on update is refused with 400, and the next line shows the stored
    // version stays V2. An unknown repository name gives 404.
    assertEquals(400, call("PUT", "v1/repositories/conan/proxy/rest-update", proxy("rest-update", "rest-remote", "V1")));
    assertEquals("V2", storedVersion("rest-update"));
    assertEquals(404, call("PUT", "v1/repositories/conan/proxy/rest-missing", proxy("rest-missing", "conan-hosted", "V2")));
  }

  @Test
  void v2IsRefusedOnADatabaseBelowTwoEight() throws Exception {
    // DatabaseCheck("2.7") is below the 2.8 the test name refers to, so converting a V2 request
    // must fail with IllegalStateException.
    var converter = new ConanProxyRepositoryApiRequestToConfigurationConverter(
        launcher().getContext().getBean(RoutingRuleStore.class), new DatabaseCheck("2.7"));
    ConanProxyRepositoryApiRequest request = new ConanProxyRepositoryApiRequest();
    request.setName("old-database");
    request.setProxy(new ProxyAttributes());
    request.getProxy().setRemoteUrl("http://127.0.0.1/");
    request.setConanProxy(new ConanProxyAttributes());
    request.getConanProxy().setConanVersion(ConanVersion.V2);

    assertThrows(IllegalStateException.class, () -> converter.convert(request));
  }

  @Test
  void hostedCreatedAndUpdatedAcceptsUploads() throws Exception {
    // The write policy is created as allow_once and then relaxed to allow. The second upload to
    // the same path below succeeding with 200 shows that the update took effect.
    assertEquals(201, call("POST", "v1/repositories/conan/hosted",
        "{\"name\":\"rest-hosted\",\"online\":true,\"storage\":{\"writePolicy\":\"allow_once\"}}"));
    assertEquals(204, call("PUT", "v1/repositories/conan/hosted/rest-hosted",
        "{\"name\":\"rest-hosted\",\"online\":true,\"storage\":{\"writePolicy\":\"allow\"}}"));

    String binary = "/repository/rest-hosted/v2/conans/resthosted/1.0/_/_/revisions/r1/packages/p/revisions/p1/files/conan_package.tgz";
    assertEquals(200, put(binary, "one".getBytes()).statusCode());
    assertEquals(200, put(binary, "two".getBytes()).statusCode());
  }

  @Test
  void uiStateCarriesConanV2EnabledAsTheDatabaseVersionDecides() throws Exception {
    // The running host's database version permits V2, so the UI state body is exactly this JSON.
    assertEquals("{\"conanV2Enabled\":true}", text(get(REST + "internal/ui/state")));

    // A service built on a 2.7 DatabaseCheck reports the flag as false.
    ConanV2LicenseFeatureControlService service = new ConanV2LicenseFeatureControlService(
        launcher().getContext().getBean(RepositoryManager.class), new DatabaseCheck("2.7"));
    assertFalse((Boolean) service.getState().get("conanV2Enabled"));
  }
}
