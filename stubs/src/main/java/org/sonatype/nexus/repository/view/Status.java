// Stand-in for the host program's API: an HTTP status with an optional message.
package org.sonatype.nexus.repository.view;

import javax.annotation.Nullable;

public class Status
{
  private final boolean successful;

  private final int code;

  private final String message;

  private Status(final boolean successful, final int code, @Nullable final String message) {
    this.successful = successful;
    this.code = code;
    this.message = message;
  }

  public static Status success(final int code) {
    return new Status(true, code, null);
  }

  public static Status failure(final int code) {
    return new Status(false, code, null);
  }

  public static Status failure(final int code, final String message) {
    return new Status(false, code, message);
  }

  public boolean isSuccessful() {
    return successful;
  }

  public int getCode() {
    return code;
  }

  @Nullable
  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    return code + (message != null ? " " + message : "");
  }
}
