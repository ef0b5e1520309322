/*
 * Extends Timer with a fixed total and a lead-in countdown that plays before timing starts. play()
 * works on a new thread: it plays the countdown once, which sets mState to STARTED, then hands
 * over to Timer.play if the state is STARTED or PAUSED. reset() clears the played flag so the next
 * play repeats the countdown. State reads go through getState, which turns zero remaining time
 * into FINISHED.
 */
package com.fenrovan.fitnesstimer.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CountdownTimer extends Timer {
    public static final String TAG = CountdownTimer.class.toString();
    public static final Creator CREATOR = new Creator() {
        @Override
        public CountdownTimer createFromParcel(Parcel in) {
            return new CountdownTimer(in);
        }

        @Override
        public CountdownTimer[] newArray(int size) {
            return new CountdownTimer[size];
        }
    };

    private long mTotal;

    private long mCountdownMillis = 5000;
    private Boolean mCountdownPlayed = false;
    protected SoundPlayer mSoundPlayer;

    public CountdownTimer(CurrentTimeProvider ctp, long total) {
        super(ctp);
        mTotal = total;
    }

    protected void setTotal(long total) {
        this.mTotal = total;
    }

    public long getTotal() {
        return mTotal;
    }

    /**
     * Adds the total, truncated to whole seconds, to the start time; a total of 490000 ms adds
     * 490.
     */
    public int getEndTime() {
        return getStartTime() + (int)(getTotal() / 1000);
    }

    /**
     * Has a side effect: any call with no time left, including when the total is 0, stores
     * FINISHED in mState.
     */
    public State getState() {
        if (getRemainingMillis() == 0) {
            mState = State.FINISHED;
        }
        return mState;
    }
    public void setSoundPlayer(SoundPlayer soundPlayer) {
        this.mSoundPlayer = soundPlayer;
    }

    /**
     * Clamps to zero once elapsed time passes the total, so 5000 total with 7000 elapsed gives 0,
     * not -2000.
     */
    protected long getRemainingMillis() {
        long result = mTotal - getElapsedTimeMillis();
        if (result <= 0) {
            result = 0;
        }
        return result;
    }

    public void play() {
        Runnable task = new Runnable() {
            public void run() {
            if (!mCountdownPlayed) {
                playCountdown();
            }
            if (getState() == State.STARTED || getState() == State.PAUSED) {
                CountdownTimer.super.play();
            }
            }
        };
        Thread worker = new Thread(task);

        worker.start();
    }
    /**
     * STARTED is the state playCountdown sets, so pausing then stops the countdown sound, drops to
     * NEW and fully resets rather than pausing Timer.
     */
    public void pause() {
        if (getState() == State.STARTED) {
            stopCountdown();
            reset();
        } else {
            super.pause();
        }
        Log.i(TAG, "state after pause " + getState().toString());
    }
    public void reset() {
        super.reset();
        mCountdownPlayed = false;

        if (mSoundPlayer != null) { mSoundPlayer.reset(); }
    }

    /**
     * Blocks the calling thread, which play() makes a worker; without a sound player it sleeps
     * 5000 ms by default, and an interrupted sleep is printed while the countdown still counts as
     * played.
     */
    protected void playCountdown() {
        mState = State.STARTED;
        mCountdownPlayed = true;

        if (mSoundPlayer != null) {
            mSoundPlayer.playCountdown();
        } else {
            // Without a sound player, just wait for the countdown duration
            try {
                Thread.sleep(mCountdownMillis, 0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    protected void stopCountdown() {
        if (mSoundPlayer != null) {
            mSoundPlayer.stopCountdown();
        }
        mState = State.NEW;
    }

    /**
     * Starts a new thread on each call, so the caller does not wait on playback.
     */
    protected void playSounds(final long toGo) {
        Runnable task = new Runnable() {
            public void run() {
                if (mSoundPlayer != null) {
                    mSoundPlayer.playSounds(toGo);
                }
            }
        };
        Thread worker = new Thread(task);

        worker.start();
    }

    /* Parcelable implementation */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor: Timer's fields, total, countdown length, then
     * the played flag as a one-element boolean array.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mTotal);
        dest.writeLong(mCountdownMillis);
        dest.writeBooleanArray(new boolean[]{mCountdownPlayed});
    }

    public CountdownTimer(Parcel in) {
        super(in);
        mTotal = in.readLong();
        mCountdownMillis = in.readLong();
        boolean[] values = new boolean[1];
        in.readBooleanArray(values);
        mCountdownPlayed = values[0];
    }

}
