/*
 * Dagger factory for the Timer. Each get calls TimerModule.provideTimer and returns its result,
 * keeping nothing between calls.
 */
package com.fenrovan.fitnesstimer.module;

import com.fenrovan.fitnesstimer.model.Timer;

import dagger.internal.Factory;

/**
 * Provides the Timer of TimerModule.provideTimer.
 */
public final class TimerModule_ProvideTimerFactory implements Factory<Timer> {
  private final TimerModule module;

  public TimerModule_ProvideTimerFactory(TimerModule module) {
    // Checked only when the JVM has assertions enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Timer get() {
    return module.provideTimer();
  }

  public static Factory<Timer> create(TimerModule module) {
    return new TimerModule_ProvideTimerFactory(module);
  }
}
