// Stand-in for the host program's API: group handler that merges the members' answers into one stored document.
package org.sonatype.nexus.repository.group;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.annotation.Nonnull;

import com.google.common.util.concurrent.Striped;
import org.sonatype.nexus.common.cooperation2.Cooperation2Factory;
import org.sonatype.nexus.repository.Repository;
import org.sonatype.nexus.repository.view.Content;
import org.sonatype.nexus.repository.view.Context;
import org.sonatype.nexus.repository.view.Payload;
import org.sonatype.nexus.repository.view.Response;

public abstract class SingleMetadataMergingGroupHandlerSupport
    extends GroupHandler
{
  private final Striped<Lock> locks = Striped.lock(64);

  private boolean cooperationEnabled;

  private Duration majorTimeout = Duration.ZERO;

  /**
   * Records the cooperation settings. When enabled, requests with the same {@link #cooperationKey} merge one at a
   * time (waiting at most the major timeout), and a waiting request is served what the first one stored.
   */
  protected void configureCooperation(
      final Cooperation2Factory cooperationFactory,
      final boolean enabled,
      final Duration majorTimeout,
      final Duration minorTimeout,
      final int threadsPerKey)
  {
    // This stub ignores the factory, the minor timeout and the threads per key, unlike the host's
    // cooperation, which is built from them. Same-key requests here only queue on an in-process
    // striped lock.
    this.cooperationEnabled = enabled;
    this.majorTimeout = majorTimeout != null ? majorTimeout : Duration.ZERO;
  }

  /**
   * The stored merged document when present; else the members' successful answers merged, stored and served
   * with 200; 404 when nothing could be merged.
   */
  @Nonnull
  @Override
  public Response handle(@Nonnull final Context context) throws Exception {
    Optional<Content> cached = getCached(context);
    if (cached.isPresent()) {
      return ok(cached.get());
    }
    if (!cooperationEnabled) {
      return mergeAndStore(context);
    }
    Lock lock = locks.get(String.join("\n", cooperationKey(context)));
    boolean locked = majorTimeout.isZero() || majorTimeout.isNegative()
        ? lockNow(lock)
        : lock.tryLock(majorTimeout.toMillis(), TimeUnit.MILLISECONDS);
    try {
      if (locked) {
        cached = getCached(context);
        if (cached.isPresent()) {
          return ok(cached.get());
        }
      }
      return mergeAndStore(context);
    }
    finally {
      if (locked) {
        lock.unlock();
      }
    }
  }

  private static boolean lockNow(final Lock lock) throws InterruptedException {
    lock.lockInterruptibly();
    return true;
  }

  private Response mergeAndStore(final Context context) throws Exception {
    List<Response> successful = new ArrayList<>();
    for (Repository member : members(context)) {
      Response response = dispatch(member, context);
      if (isSuccessful(response) && response.getPayload() != null) {
        successful.add(response);
      }
    }
    Optional<Payload> merged = merge(successful);
    if (merged.isEmpty()) {
      return notFound();
    }
    Content content = new Content(merged.get());
    Content stored = store(context, content);
    return ok(stored != null ? stored : content);
  }

  protected abstract Optional<Payload> merge(Collection<Response> successfulResponses);

  protected abstract Content store(Context context, Content content) throws IOException;

  protected abstract String[] cooperationKey(Context context);

  protected abstract Optional<Content> getCached(Context context) throws IOException;
}
