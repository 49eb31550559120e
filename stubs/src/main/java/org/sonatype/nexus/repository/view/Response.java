// Stand-in for the host program's API: a repository's answer to a request.
package org.sonatype.nexus.repository.view;

import javax.annotation.Nullable;

public class Response
{
  private final Status status;

  private final Headers headers;

  private final Payload payload;

  private Response(final Builder builder) {
    this.status = builder.status;
    this.headers = builder.headers;
    this.payload = builder.payload;
  }

  public Status getStatus() {
    return status;
  }

  public Headers getHeaders() {
    return headers;
  }

  @Nullable
  public Payload getPayload() {
    return payload;
  }

  @Override
  public String toString() {
    return "Response{" + status + "}";
  }

  public static class Builder
  {
    private Status status;

    private Headers headers = new Headers();

    private Payload payload;

    public Builder status(final Status status) {
      this.status = status;
      return this;
    }

    public Builder header(final String name, final String value) {
      headers.set(name, value);
      return this;
    }

    public Builder payload(@Nullable final Payload payload) {
      this.payload = payload;
      return this;
    }

    /**
     * This build checks nothing, so a response may carry a null status; the real builder refuses
     * to build without one.
     */
    public Response build() {
      return new Response(this);
    }
  }
}
