/*
 * Splits a millisecond count into hours, minutes and seconds, and rounds any partial second up.
 */
package com.fenrovan.fitnesstimer.model;

import java.io.Serializable;

public class TimeSpan implements Serializable {
	public long millis;
	public int hours;
	public int minutes;
	public int seconds;

	public TimeSpan(long millis) {
		this.millis = millis;
		this.hours = getHours(millis);
		this.minutes = getMins(millis);
		this.seconds = getSecs(millis);
	}

	/**
	 * Example: 59001 ms rounds up to 60 s, which gives seconds 0 while getMins gives 1.
	 */
	static int getSecs(long millis) {
		int elapsed = (int) (millis / 1000);
		if (millis % 1000 > 0) {
			elapsed++;
		}
		return elapsed % 60;
	}

	static int getMins(long millis) {
		return (int) (((millis + 999) / 1000) / 60) % 60;
	}

	static int getHours(long millis) {
		return (int) (((millis + 999) / 1000) / 60 / 60);
	}
}
