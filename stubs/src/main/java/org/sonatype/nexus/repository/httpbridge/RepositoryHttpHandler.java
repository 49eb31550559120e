// Stand-in for the host program's API: the HTTP front that serves /repository/{name}/... through each repository's view.
package org.sonatype.nexus.repository.httpbridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.annotation.Nullable;

import jakarta.inject.Inject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.http.HttpResponses;
import org.sonatype.nexus.repository.http.HttpStatus;
import org.sonatype.nexus.repository.manager.RepositoryManager;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Headers;
import org.sonatype.nexus.repository.view.Parameters;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Request;
import org.sonatype.nexus.repository.view.Response;
import org.sonatype.nexus.repository.view.Status;
import org.sonatype.nexus.repository.view.ViewFacet;
import org.sonatype.nexus.repository.view.payloads.BytesPayload;
import org.sonatype.nexus.repository.view.payloads.StringPayload;
import org.sonatype.nexus.security.SecurityHelper;
import org.sonatype.nexus.security.token.BearerTokenRealm;

import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Mounted by the launcher at "/repository/". Authenticates the request (Basic against the configured users, Bearer
 * through the token realms), sets the current user for the request's thread, and dispatches to the repository's view
 * with the path after the repository name.
 */
@Component
public class RepositoryHttpHandler
    extends ComponentSupport
    implements HttpHandler
{
  private static final String PREFIX = "/repository/";

  private final RepositoryManager repositoryManager;

  private final SecurityHelper securityHelper;

  private final List<BearerTokenRealm> realms;

  @Inject
  public RepositoryHttpHandler(
      final RepositoryManager repositoryManager,
      final SecurityHelper securityHelper,
      final List<BearerTokenRealm> realms)
  {
    this.repositoryManager = checkNotNull(repositoryManager);
    this.securityHelper = checkNotNull(securityHelper);
    this.realms = checkNotNull(realms);
  }

  @Override
  public void handle(final HttpExchange exchange) throws IOException {
    try {
      Response response;
      try {
        response = serve(exchange);
      }
      catch (Exception e) {
        log.warn("Failed {} {}", exchange.getRequestMethod(), exchange.getRequestURI(), e);
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        response = new Response.Builder().status(Status.failure(HttpStatus.INTERNAL_SERVER_ERROR, message)).build();
      }
      write(exchange, response);
    }
    finally {
      securityHelper.clearCurrentUserId();
      exchange.close();
    }
  }

  private Response serve(final HttpExchange exchange) throws Exception {
    String uriPath = exchange.getRequestURI().getPath();
    String rest = uriPath.startsWith(PREFIX) ? uriPath.substring(PREFIX.length()) : "";
    int slash = rest.indexOf('/');
    String name = slash < 0 ? rest : rest.substring(0, slash);
    Repository repository = name.isEmpty() ? null : repositoryManager.get(name);
    if (repository == null) {
      return HttpResponses.notFound("Repository not found: " + name);
    }

    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
    if (authorization != null && !authenticate(authorization)) {
      return HttpResponses.unauthorized("Invalid credentials");
    }

    Headers headers = new Headers();
    exchange.getRequestHeaders().forEach((header, values) -> values.forEach(value -> headers.add(header, value)));
    byte[] body;
    try (InputStream in = exchange.getRequestBody()) {
      body = in.readAllBytes();
    }
    Request request = new Request.Builder()
        .action(exchange.getRequestMethod())
        .path("/" + (slash < 0 ? "" : rest.substring(slash + 1)))
        .headers(headers)
        .parameters(parameters(exchange.getRequestURI().getRawQuery()))
        .payload(new BytesPayload(body, headers.get("Content-Type")))
        .build();
    return repository.facet(ViewFacet.class).dispatch(request);
  }

  /**
   * Sets the current user when the credentials are valid; unknown schemes leave the request anonymous.
   */
  private boolean authenticate(final String authorization) {
    int space = authorization.indexOf(' ');
    String scheme = space < 0 ? authorization : authorization.substring(0, space);
    String credentials = space < 0 ? "" : authorization.substring(space + 1).trim();
    if ("Basic".equalsIgnoreCase(scheme)) {
      String decoded;
      try {
        decoded = new String(Base64.getDecoder().decode(credentials), StandardCharsets.UTF_8);
      }
      catch (IllegalArgumentException e) {
        return false;
      }
      int colon = decoded.indexOf(':');
      if (colon < 0 || !securityHelper.authenticate(decoded.substring(0, colon), decoded.substring(colon + 1))) {
        return false;
      }
      securityHelper.setCurrentUserId(decoded.substring(0, colon));
      return true;
    }
    if ("Bearer".equalsIgnoreCase(scheme)) {
      for (BearerTokenRealm realm : realms) {
        String userId = realm.authenticate(credentials);
        if (userId != null) {
          securityHelper.setCurrentUserId(userId);
          return true;
        }
      }
      return false;
    }
    return true;
  }

  private static Parameters parameters(@Nullable final String rawQuery) {
    Parameters parameters = new Parameters();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        if (!pair.isEmpty()) {
          int equals = pair.indexOf('=');
          String key = equals < 0 ? pair : pair.substring(0, equals);
          String value = equals < 0 ? "" : pair.substring(equals + 1);
          parameters.set(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
      }
    }
    return parameters;
  }

  private static void write(final HttpExchange exchange, final Response response) throws IOException {
    int code = response.getStatus().getCode();
    com.sun.net.httpserver.Headers out = exchange.getResponseHeaders();
    response.getHeaders().entries().forEach((header, values) -> values.forEach(value -> out.add(header, value)));

    Payload payload = response.getPayload();
    String message = response.getStatus().getMessage();
    if (payload == null && !response.getStatus().isSuccessful() && message != null) {
      payload = new StringPayload(message, "text/plain; charset=UTF-8");
    }
    if (payload != null && payload.getContentType() != null && !out.containsKey("Content-Type")) {
      out.set("Content-Type", payload.getContentType());
    }
    if (payload instanceof Content) {
      Object etag = ((Content) payload).getAttributes().get(Content.CONTENT_ETAG);
      if (etag != null) {
        out.set("ETag", "\"" + etag + "\"");
      }
    }

    boolean head = "HEAD".equals(exchange.getRequestMethod());
    if (payload == null || head || code == HttpStatus.NOT_MODIFIED || payload.getSize() == 0) {
      if (head && payload != null && payload.getSize() >= 0) {
        out.set("Content-Length", Long.toString(payload.getSize()));
      }
      exchange.sendResponseHeaders(code, -1);
      return;
    }
    long size = payload.getSize();
    exchange.sendResponseHeaders(code, size < 0 ? 0 : size);
    try (InputStream in = payload.openInputStream(); OutputStream body = exchange.getResponseBody()) {
      in.transferTo(body);
    }
  }
}
