/*
 * Holds one parsed Conan reference, built through a mutable builder. Each setter stores one part
 * and returns the builder for chaining. build copies the four values into a reference whose fields
 * cannot change, and only the name is required. The getters wrap the optional parts in Optional,
 * so callers get an empty Optional instead of null.
 */
package com.telralix.nexus.repository.conan;

import java.util.Optional;

import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A Conan reference, name/version@user/channel. Every part but the name may be absent, which
 * leaves that part unconstrained.
 */
public class ConanReference
{
  private final String name;

  private final String version;

  private final String user;

  private final String channel;

  private ConanReference(final Builder builder) {
    // The name is the only required part. build() throws NullPointerException when name() was
    // never called or was given null.
    this.name = checkNotNull(builder.name);
    this.version = builder.version;
    this.user = builder.user;
    this.channel = builder.channel;
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getName() {
    return name;
  }

  /**
   * The version as written in the reference, without any revision.
   */
  public Optional<String> getBaseVersion() {
    // A version set to null, or never set, gives Optional.empty() and not a null. The same holds
    // for the user and the channel.
    return Optional.ofNullable(version);
  }

  public Optional<String> getUser() {
    return Optional.ofNullable(user);
  }

  public Optional<String> getChannel() {
    return Optional.ofNullable(channel);
  }

  /**
   * Setters may be called in any order, and called again to overwrite a value. Each build() copies
   * the current values, so later setter calls do not change references already built.
   */
  public static class Builder
  {
    private String name;

    private String version;

    private String user;

    private String channel;

    public Builder name(final String name) {
      this.name = name;
      return this;
    }

    public Builder version(@Nullable final String version) {
      this.version = version;
      return this;
    }

    public Builder user(@Nullable final String user) {
      this.user = user;
      return this;
    }

    public Builder channel(@Nullable final String channel) {
      this.channel = channel;
      return this;
    }

    public ConanReference build() {
      return new ConanReference(this);
    }
  }
}
