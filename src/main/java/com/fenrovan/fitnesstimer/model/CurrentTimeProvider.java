/*
 * Supplies the current time in milliseconds to timers through injection.
 */
package com.fenrovan.fitnesstimer.model;

public interface CurrentTimeProvider {
    public long millis();
}
