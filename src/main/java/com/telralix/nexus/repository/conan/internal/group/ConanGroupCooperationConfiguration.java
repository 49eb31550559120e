/*
 * Holds four Conan group merge cooperation settings read from
 * nexus.conan.group.merge.cooperation.* properties, with the defaults after each colon when a
 * property is unset: enabled true, major timeout 0s, minor timeout 30s and 100 threads per key.
 * Prototype scope gives each injection point its own instance.
 */
package com.telralix.nexus.repository.conan.internal.group;

import com.google.common.base.Preconditions;

import jakarta.inject.Inject;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Configuration holder for Conan group merge cooperation.
 */
@Component
@Scope("prototype")
public class ConanGroupCooperationConfiguration
{
  private final boolean cooperationEnabled;

  private final Duration majorTimeout;

  private final Duration minorTimeout;

  private final int threadsPerKey;

  /**
   * Spring converts property values such as 30s into Duration objects.
   */
  @Inject
  public ConanGroupCooperationConfiguration(
      @Value("${nexus.conan.group.merge.cooperation.enabled:true}") boolean cooperationEnabled,
      @Value("${nexus.conan.group.merge.cooperation.majorTimeout:0s}") Duration majorTimeout,
      @Value("${nexus.conan.group.merge.cooperation.minorTimeout:30s}") Duration minorTimeout,
      @Value("${nexus.conan.group.merge.cooperation.threadsPerKey:100}") int threadsPerKey)
  {
    this.cooperationEnabled = cooperationEnabled;
    // A timeout that resolves to null stops construction here. threadsPerKey is stored as given,
    // with no range check.
    this.majorTimeout = Preconditions.checkNotNull(majorTimeout);
    this.minorTimeout = Preconditions.checkNotNull(minorTimeout);
    this.threadsPerKey = threadsPerKey;
  }

  public boolean isCooperationEnabled() {
    return cooperationEnabled;
  }

  public Duration getMajorTimeout() {
    return majorTimeout;
  }

  public Duration getMinorTimeout() {
    return minorTimeout;
  }

  public int getThreadsPerKey() {
    return threadsPerKey;
  }
}
