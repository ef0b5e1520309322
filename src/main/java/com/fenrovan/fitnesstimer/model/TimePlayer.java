/*
 * Common controls for something that can be played, paused and reset.
 */
package com.fenrovan.fitnesstimer.model;

public interface TimePlayer {
    public void play();
    public void reset();
    public void pause();
}
