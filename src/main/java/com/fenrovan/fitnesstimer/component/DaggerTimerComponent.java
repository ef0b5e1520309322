/*
 * Implements TimerComponent by wiring TimerModule's factory methods into providers. builder() or
 * create() yields a Builder, build() supplies a default TimerModule when none was given, and the
 * private constructor runs initialize before any provide method can be used. Each provider is
 * wrapped in ScopedProvider, so within one component the first get() creates the Timer or
 * CurrentTimeProvider and later calls return that same object, while separate components each hold
 * their own.
 */
package com.fenrovan.fitnesstimer.component;

import com.fenrovan.fitnesstimer.model.CurrentTimeProvider;
import com.fenrovan.fitnesstimer.model.Timer;
import com.fenrovan.fitnesstimer.module.TimerModule;
import com.fenrovan.fitnesstimer.module.TimerModule_ProvideCurrentTimeFactory;
import com.fenrovan.fitnesstimer.module.TimerModule_ProvideTimerFactory;

import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerTimerComponent implements TimerComponent {
  private Provider<Timer> provideTimerProvider;
  private Provider<CurrentTimeProvider> provideCurrentTimeProvider;

  private DaggerTimerComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static TimerComponent create() {
    return builder().build();
  }

  /**
   * Both factories share the builder's module, which build() has already made non-null.
   */
  private void initialize(final Builder builder) {

    this.provideTimerProvider =
        ScopedProvider.create(TimerModule_ProvideTimerFactory.create(builder.timerModule));
    this.provideCurrentTimeProvider =
        ScopedProvider.create(
            TimerModule_ProvideCurrentTimeFactory.create(builder.timerModule));
  }

  @Override
  public Timer provideTimer() {
    return provideTimerProvider.get();
  }

  @Override
  public CurrentTimeProvider provideCurrentTime() {
    return provideCurrentTimeProvider.get();
  }

  public static final class Builder {
    private TimerModule timerModule;

    private Builder() {}

    public TimerComponent build() {
      if (timerModule == null) {
        this.timerModule = new TimerModule();
      }
      return new DaggerTimerComponent(this);
    }

    /**
     * Rejects null at once, so build() falls back to a new TimerModule only when this setter was
     * never called.
     */
    public Builder timerModule(TimerModule timerModule) {
      if (timerModule == null) {
        throw new NullPointerException("timerModule");
      }
      this.timerModule = timerModule;
      return this;
    }
  }
}
