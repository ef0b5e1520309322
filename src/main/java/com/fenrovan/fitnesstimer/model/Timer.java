/*
 * Measures the elapsed time of a pausable stopwatch from an injected clock, and can be written to
 * and rebuilt from a Parcel. Playing stores a start time shifted back by the time already
 * accumulated, and pausing freezes the accumulated time. Elapsed time is then read from whichever
 * of the two applies to the current state.
 */
package com.fenrovan.fitnesstimer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovan.fitnesstimer.component.DaggerTimerComponent;
import com.fenrovan.fitnesstimer.component.TimerComponent;
import com.fenrovan.fitnesstimer.module.TimerModule;

import javax.inject.Inject;

public class Timer implements TimePlayer, Parcelable {

	public enum State {NEW, STARTED, PLAYING, PAUSED, FINISHED}

	protected State mState = State.NEW;

	private long mStartTime = 0;
	private long mElapsedTimePaused = 0;

	private CurrentTimeProvider mCurrentTimeProvider;

	@Inject
	public Timer(CurrentTimeProvider ctp) {
        mCurrentTimeProvider = ctp;
		this.mStartTime = mCurrentTimeProvider.millis();
	}

	public int getStartTime() {
		return (int)(mStartTime / 1000);
	}

    public State getState() {
        return mState;
    }

	@Override
	public void play() {
		// Example: play at 10000 and pause at 13000 store 3000. Playing again at 20000 sets the
		// start to 17000, so at 21000 the elapsed time reads 4000.
		mStartTime = mCurrentTimeProvider.millis() - mElapsedTimePaused;
		mState = State.PLAYING;
	}

	@Override
	public void reset() {
		mState = State.NEW;
		mElapsedTimePaused = 0;
		mStartTime = 0;
	}

	@Override
	public void pause() {
		mState = State.PAUSED;
		// After reset mStartTime is 0, so a pause then keeps the accumulated time at 0 instead of
		// measuring from the epoch.
		if (mStartTime != 0) {
			mElapsedTimePaused = mCurrentTimeProvider.millis() - mStartTime;
		}
	}

	public TimeSpan getElapsedTimeSpan() {
		return new TimeSpan(getElapsedTimeMillis());
	}

	public long getElapsedTimeMillis() {
		long elapsedTime;
		// Every state other than PLAYING reports the frozen value.
		if (mState == State.PLAYING) {
			elapsedTime = mCurrentTimeProvider.millis() - mStartTime;
		} else {
			elapsedTime = mElapsedTimePaused;
		}
		return elapsedTime;
	}

	public static String format(TimeSpan ts) {
		String output;
		// Hours are space-padded to two places, as in " 1h05m09s"; without hours the output looks
		// like "05m09s".
		if (ts.hours != 0) {
			output = String.format("%2dh%02dm%02ds", ts.hours, ts.minutes, ts.seconds);
		} else {
			output = String.format("%02dm%02ds", ts.minutes, ts.seconds);
		}
		return output;
	}

    public Timer(Parcel in) {
        // The reads must follow the order that writeToParcel uses.
        this.mState = (State)in.readSerializable();
        this.mStartTime = in.readLong();
        this.mElapsedTimePaused = in.readLong();
        // the time provider is not parcelled; obtain a fresh one from the component
        TimerComponent tc = DaggerTimerComponent.builder()
                .timerModule(new TimerModule())
                .build();
        this.mCurrentTimeProvider = tc.provideCurrentTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this.mState);
        dest.writeLong(this.mStartTime);
        dest.writeLong(this.mElapsedTimePaused);
    }

    public static final Parcelable.Creator CREATOR =
        new Parcelable.Creator() {
            public Timer createFromParcel(Parcel in) {
                return new Timer(in);
            }
            public Timer[] newArray(int size) {
                return new Timer[size];
            }
        };
}
