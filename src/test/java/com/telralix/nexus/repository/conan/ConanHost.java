package com.telralix.nexus.repository.conan;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.sonatype.nexus.bootstrap.Launcher;

/**
 * The program as the start command runs it, once for all tests, on a free port of 127.0.0.1, with
 * an HTTP client for its fronts.
 */
public final class ConanHost
{
  /**
   * HTTP Basic header value for the admin account; put and the tests' deletes and uploads send it,
   * while plain reads go without it.
   */
  public static final String ADMIN = "Basic " + Base64.getEncoder()
      .encodeToString("admin:admin123".getBytes(StandardCharsets.UTF_8));

  /**
   * Started on first use and then shared by every test class in the JVM, so each test must use
   * names no other test writes to.
   */
  private static Launcher launcher;

  private static final HttpClient CLIENT = HttpClient.newHttpClient();

  private ConanHost() {
  }

  /**
   * Synchronized so that test classes run in parallel still start only one launcher.
   */
  public static synchronized Launcher launcher() throws Exception {
    if (launcher == null) {
      // the clustered search hooks are created only on a clustered datastore
      launcher = Launcher.start(0, Map.of("nexus.datastore.clustered.enabled", "true"));
      launcher.createDefaultRepositories();
      // No test closes the launcher, so it is closed when the JVM exits.
      Runtime.getRuntime().addShutdownHook(new Thread(launcher::close));
    }
    return launcher;
  }

  /**
   * Sends a request to a path below the host's base URL; headers come as name, value pairs.
   */
  public static HttpResponse<byte[]> send(
      final String method,
      final String path,
      final byte[] body,
      final String... headers) throws Exception
  {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(launcher().baseUrl() + path))
        .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body));
    // Headers are read in name, value pairs, so their count must be even or headers[i + 1] throws
    // ArrayIndexOutOfBoundsException.
    for (int i = 0; i < headers.length; i += 2) {
      request.header(headers[i], headers[i + 1]);
    }
    return CLIENT.send(request.build(), BodyHandlers.ofByteArray());
  }

  public static HttpResponse<byte[]> get(final String path, final String... headers) throws Exception {
    return send("GET", path, null, headers);
  }

  public static HttpResponse<byte[]> put(final String path, final byte[] body) throws Exception {
    return send("PUT", path, body, "Authorization", ADMIN);
  }

  public static String text(final HttpResponse<byte[]> response) {
    return new String(response.body(), StandardCharsets.UTF_8);
  }
}
