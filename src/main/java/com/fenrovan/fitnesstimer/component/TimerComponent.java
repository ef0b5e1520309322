/*
 * Declares a singleton-scoped component, backed by TimerModule, that hands out a Timer and a
 * CurrentTimeProvider.
 */
package com.fenrovan.fitnesstimer.component;

import com.fenrovan.fitnesstimer.model.CurrentTimeProvider;
import com.fenrovan.fitnesstimer.model.Timer;
import com.fenrovan.fitnesstimer.module.TimerModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = TimerModule.class)
public interface TimerComponent {
    Timer provideTimer();
    CurrentTimeProvider provideCurrentTime();
}
