/*
 * Dagger factory for the time source. Each get calls TimerModule.provideCurrentTime, so the result
 * is whatever that module method returns, with no caching here.
 */
package com.fenrovan.fitnesstimer.module;

import com.fenrovan.fitnesstimer.model.CurrentTimeProvider;

import dagger.internal.Factory;

/**
 * Provides the CurrentTimeProvider of TimerModule.provideCurrentTime.
 */
public final class TimerModule_ProvideCurrentTimeFactory implements Factory<CurrentTimeProvider> {
  private final TimerModule module;

  public TimerModule_ProvideCurrentTimeFactory(TimerModule module) {
    // This check runs only when the JVM has assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public CurrentTimeProvider get() {
    return module.provideCurrentTime();
  }

  public static Factory<CurrentTimeProvider> create(TimerModule module) {
    return new TimerModule_ProvideCurrentTimeFactory(module);
  }
}
