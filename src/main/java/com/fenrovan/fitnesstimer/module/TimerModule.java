/*
 * Dagger module that provides app-wide singletons: a Timer and a CurrentTimeProvider, both reading
 * wall-clock milliseconds from the system clock.
 */
package com.fenrovan.fitnesstimer.module;

import com.fenrovan.fitnesstimer.model.CurrentTimeProvider;
import com.fenrovan.fitnesstimer.model.Timer;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class TimerModule {

    @Provides @Singleton
    Timer provideTimer() {

        // The Timer gets its own TimeProvider instance, not the CurrentTimeProvider singleton
        // provided below.
        return new Timer(new TimeProvider());
    }

    @Provides @Singleton
    CurrentTimeProvider provideCurrentTime() {

        return new TimeProvider();
    }

    static class TimeProvider
            implements CurrentTimeProvider {
        @Override
        public long millis() {
            return System.currentTimeMillis();
        }
    }
}
