// Stand-in for the host program's API: a request to a repository, its path relative to the repository.
package org.sonatype.nexus.repository.view;

import javax.annotation.Nullable;

public class Request
{
  private final String action;

  private final String path;

  private final Headers headers;

  private final Parameters parameters;

  private final Payload payload;

  private Request(final Builder builder) {
    this.action = builder.action;
    this.path = builder.path;
    this.headers = builder.headers;
    this.parameters = builder.parameters;
    this.payload = builder.payload;
  }

  public String getAction() {
    return action;
  }

  public String getPath() {
    return path;
  }

  public Headers getHeaders() {
    return headers;
  }

  public Parameters getParameters() {
    return parameters;
  }

  @Nullable
  public Payload getPayload() {
    return payload;
  }

  @Override
  public String toString() {
    return action + " " + path;
  }

  public static class Builder
  {
    private String action;

    private String path;

    private Headers headers = new Headers();

    private Parameters parameters = new Parameters();

    private Payload payload;

    public Builder action(final String action) {
      this.action = action;
      return this;
    }

    public Builder path(final String path) {
      this.path = path;
      return this;
    }

    public Builder headers(final Headers headers) {
      this.headers = headers;
      return this;
    }

    public Builder parameters(final Parameters parameters) {
      this.parameters = parameters;
      return this;
    }

    public Builder payload(@Nullable final Payload payload) {
      this.payload = payload;
      return this;
    }

    /**
     * This build checks nothing, so a request with a null action or path is accepted; the real
     * builder refuses a missing action or path.
     */
    public Request build() {
      return new Request(this);
    }
  }
}
