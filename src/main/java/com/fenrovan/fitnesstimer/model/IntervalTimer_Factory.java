/*
 * Builds IntervalTimer instances for injection: get() pulls each constructor argument from its
 * provider, constructs the timer, then lets the members injector fill injected members before
 * returning it. The single Long provider is asked twice, once for work and once for rest.
 */
package com.fenrovan.fitnesstimer.model;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class IntervalTimer_Factory implements Factory<IntervalTimer> {
  private final MembersInjector<IntervalTimer> membersInjector;
  private final Provider<CurrentTimeProvider> ctpProvider;
  private final Provider<Long> restAndWorkProvider;
  private final Provider<Integer> lapsProvider;

  public IntervalTimer_Factory(
      MembersInjector<IntervalTimer> membersInjector,
      Provider<CurrentTimeProvider> ctpProvider,
      Provider<Long> restAndWorkProvider,
      Provider<Integer> lapsProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert ctpProvider != null;
    this.ctpProvider = ctpProvider;
    assert restAndWorkProvider != null;
    this.restAndWorkProvider = restAndWorkProvider;
    assert lapsProvider != null;
    this.lapsProvider = lapsProvider;
  }

  @Override
  public IntervalTimer get() {
    // Each call builds a new instance; the provider calls run in argument order: time source,
    // work, rest, laps.
    IntervalTimer instance =
        new IntervalTimer(
            ctpProvider.get(), restAndWorkProvider.get(), restAndWorkProvider.get(), lapsProvider.get());
    membersInjector.injectMembers(instance);
    return instance;
  }

  /**
   * Static entry point equal to the constructor, which asserts every provider is non-null when
   * assertions are enabled.
   */
  public static Factory<IntervalTimer> create(
      MembersInjector<IntervalTimer> membersInjector,
      Provider<CurrentTimeProvider> ctpProvider,
      Provider<Long> restAndWorkProvider,
      Provider<Integer> lapsProvider) {
    return new IntervalTimer_Factory(membersInjector, ctpProvider, restAndWorkProvider, lapsProvider);
  }
}
