/*
 * Models repeated work and rest periods on top of CountdownTimer, keeping the total in step with
 * work, rest and laps through calculateTotal in the constructor and in every setter. checkStatus
 * is the polling point: it derives lap, phase and time left from elapsed time and triggers sounds
 * for that time. getCurrent and saveCurrent read and write the three settings in private
 * SharedPreferences, and getInstance builds a timer from a stored row; both take the time source
 * from a fresh DaggerTimerComponent.
 */
package com.fenrovan.fitnesstimer.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenrovan.fitnesstimer.R;
import com.fenrovan.fitnesstimer.component.DaggerTimerComponent;
import com.fenrovan.fitnesstimer.component.TimerComponent;
import com.fenrovan.fitnesstimer.db.DbIntervalTimer;
import com.fenrovan.fitnesstimer.module.TimerModule;

import java.io.Serializable;

import javax.inject.Inject;

public class IntervalTimer extends CountdownTimer {
    static String PREFERENCE_NAME = "IntervalTimer";

    private long work;
    private long rest;
    private int laps;


    @Inject
    public IntervalTimer(CurrentTimeProvider ctp, long work, long rest, int laps)
    {
        super(ctp, calculateTotal(work, rest, laps));
        this.work = work;
        this.rest = rest;
        this.laps = laps;
    }

    public long getWork() {
        return work;
    }

    public void setWork(long work) {
        this.work = work;
        setTotal(calculateTotal(work, rest, laps));
    }

    public long getRest() {
        return rest;
    }

    public void setRest(long rest) {
        this.rest = rest;
        setTotal(calculateTotal(work, rest, laps));
    }

    public int getLaps() {
        return laps;
    }

    public void setLaps(int laps) {
        this.laps = laps;
        setTotal(calculateTotal(work, rest, laps));
    }
    /**
     * Gives a 1-based lap from elapsed time over one cycle: with 90000 work and 10000 rest, 250000
     * ms elapsed gives 250000 / 100000 + 1 = 3. Returns 0 when a cycle has zero length, which
     * avoids dividing by zero.
     */
    public int getLap() {
        int round = 0;
        if ((work + rest) > 0) {
            round = (int) (getElapsedTimeMillis() / (work + rest)) + 1;
        }
        return round;
    }

    // The last lap has no rest period
    private static long calculateTotal(long work, long rest, int laps) {
        // Example: 90000 work, 10000 rest, 5 laps gives 100000 * 5 - 10000 = 490000. Zero laps
        // gives 0.
        return (laps > 0) ? (work + rest) * laps - rest : 0;
    }

    public static enum Phase {
        COUNTDOWN,
        WORK,
        REST
    }

    public static class Status implements Serializable {
        public int currentLap;
        public TimeSpan rest;
        public TimeSpan work;
        public int endTime;
        public int startTime;
        public Phase phase;
        public long toGo;
        public State state;

    }

    public Status checkStatus() {
        Status status = new Status();

        status.currentLap = getLap();
        // While mState is STARTED, the state playCountdown sets, the lead-in is running, so full
        // durations are reported and toGo is the first work period.
        if (mState == State.STARTED) {
            status.rest = new TimeSpan(rest);
            status.work = new TimeSpan(work);
            status.phase = Phase.COUNTDOWN;
            status.toGo = work;
        } else {
            long millis = 0;
            if ((work + rest) > 0) {
                // Position within the current work-plus-rest cycle; a zero-length cycle leaves it
                // at 0.
                millis = getElapsedTimeMillis() % (work + rest);
            }
            // With 90000 work and 10000 rest, 195000 elapsed is 95000 into the cycle, past work,
            // so REST with 10000 - 5000 = 5000 to go; 30000 elapsed gives WORK with 60000 to go.
            // Exactly 90000 counts as WORK with 0 left.
            if (millis > work) {
                millis -= work;
                millis = rest - millis;
                status.work = new TimeSpan(work);
                status.rest = new TimeSpan(millis);
                status.phase = Phase.REST;
            } else {
                millis = work - millis;
                status.work = new TimeSpan(millis);
                status.rest = new TimeSpan(rest);
                status.phase = Phase.WORK;
            }
            status.toGo = millis;
        }
        // Read after the phase math; getState may switch mState to FINISHED here when no time
        // remains.
        status.state = getState();
        status.startTime = getStartTime();
        status.endTime = getEndTime();

        playSounds(status.toGo);

        return status;
    }

    /* Parcelable implementation */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Appends work, rest and laps after CountdownTimer's fields in the order the Parcel
     * constructor reads them back; the total is restored from the parent's data, not recomputed.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(work);
        dest.writeLong(rest);
        dest.writeInt(laps);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public IntervalTimer createFromParcel(Parcel in) {
            return new IntervalTimer(in);
        }

        @Override
        public IntervalTimer[] newArray(int size) {
            return new IntervalTimer[size];
        }
    };

    public IntervalTimer(Parcel in) {
        super(in);
        work = in.readLong();
        rest = in.readLong();
        laps = in.readInt();
    }

    /**
     * Missing keys fall back to 90000 ms work, 10000 ms pause and 5 laps, a total of 490000 ms.
     * The keys come from string resources and must match those in saveCurrent.
     */
    public static IntervalTimer getCurrent(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);

        long defaultWork = 90 * 1000;
        long workMillis = sharedPref.getLong(context.getString(R.string.interval_work),
                defaultWork);

        long defaultPause = 10 * 1000;
        long pauseMillis = sharedPref.getLong(context.getString(R.string.interval_pause),
                defaultPause);

        int defaultLaps = 5;
        int noRounds = sharedPref.getInt(context.getString(R.string.interval_laps), defaultLaps);

        TimerComponent comp = DaggerTimerComponent.builder().timerModule(new TimerModule()).build();

        return new IntervalTimer(comp.provideCurrentTime(), workMillis, pauseMillis, noRounds);
    }

    public static void saveCurrent(Context context, IntervalTimer timer) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong(context.getString(R.string.interval_work), timer.getWork());
        editor.putLong(context.getString(R.string.interval_pause), timer.getRest());
        editor.putInt(context.getString(R.string.interval_laps), timer.getLaps());
        // commit() writes synchronously before returning, so a getCurrent call made afterwards
        // sees the new values.
        editor.commit();
    }

    /**
     * Only work, rest and laps are used; id and label are dropped, and a null work, rest or laps
     * field throws NullPointerException when unboxed.
     */
    public static IntervalTimer getInstance(DbIntervalTimer dbTimer) {
        TimerComponent comp = DaggerTimerComponent.builder().timerModule(new TimerModule()).build();

        return new IntervalTimer(comp.provideCurrentTime(), dbTimer.work, dbTimer.rest, dbTimer.laps);
    }
}
