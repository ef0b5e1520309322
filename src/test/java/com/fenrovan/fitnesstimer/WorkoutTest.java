/*
 * Runs whole workouts through MainActivity and TimerService. play hands the timer to the service
 * through a real parcel round trip, the service broadcasts status that the test records, and the
 * activity shows laps, pause blinking and finally the finish screen. Other tests check that a
 * service started without a timer shuts down without error. They also check that the work and rest
 * times take taps only on the current timer while it is stopped. Sound resources are registered
 * with the media player shadow first so that the beeps can be prepared.
 */
package com.fenrovan.fitnesstimer;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenrovan.fitnesstimer.model.IntervalTimer;
import com.fenrovan.fitnesstimer.model.Timer;
import com.fenrovan.fitnesstimer.model.TimerService;
import com.fenrovan.fitnesstimer.presenter.FinishActivity;
import com.fenrovan.fitnesstimer.presenter.MainActivity;
import com.fenrovan.fitnesstimer.view.MyProgress;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WorkoutTest extends AppTestBase {

    @Before
    public void addSounds() {
        Application app = RuntimeEnvironment.getApplication();
        for (int id : new int[]{R.raw.beep, R.raw.clong}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + id), new ShadowMediaPlayer.MediaInfo(300, 0));
        }
    }

    /** Presses play and does the system's part: the service gets the timer through a parcel. */
    private TimerService play(MainActivity a) {
        a.findViewById(R.id.buttonPlay).performClick();
        Intent sent = shadowOf(a).getNextStartedService();
        // Writing the intent to a Parcel and reading it back makes the IntervalTimer extra go
        // through marshalling, as on a device. The class loader is needed to rebuild that extra.
        Parcel p = Parcel.obtain();
        sent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(p);
        received.setExtrasClassLoader(IntervalTimer.class.getClassLoader());
        // The arguments are flags 0 and start id 1.
        return Robolectric.buildService(TimerService.class, received).create().startCommand(0, 1).get();
    }

    @Test
    public void workoutRunsLapsPausesResumesAndOpensTheFinishScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IntervalTimer saved = IntervalTimer.getCurrent(app);
        // 2 s work, 1 s rest and 2 laps keep the whole run short.
        saved.setWork(2000);
        saved.setRest(1000);
        saved.setLaps(2);
        IntervalTimer.saveCurrent(app, saved);
        MainActivity a = startMain();
        // A one-element array, so that the receiver can store into it.
        IntervalTimer.Status[] last = new IntervalTimer.Status[1];
        IntentFilter filter = new IntentFilter(TimerService.UPDATE_ACTION);
        filter.addAction(TimerService.STOP_ACTION);
        // Records the last status sent with either an update or a stop broadcast.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                last[0] = (IntervalTimer.Status) intent.getSerializableExtra("status");
            }
        }, filter);

        TimerService service = play(a);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        MyProgress progress = a.findViewById(R.id.progressBar);
        waitFor(() -> progress.getProgress() < 10000);
        assertEquals("1/2", text(a, R.id.laps));

        // pause: the time stops and blinks; play goes on from the time left
        a.findViewById(R.id.buttonPlay).performClick();
        // Blinking hides the time, so seeing it invisible shows that the pause took effect.
        waitFor(() -> a.findViewById(R.id.workTime).getVisibility() == View.INVISIBLE);
        assertEquals(Timer.State.PAUSED, last[0].state);
        long left = last[0].toGo;
        a.findViewById(R.id.buttonPlay).performClick();
        waitFor(() -> last[0].state == Timer.State.PLAYING);
        assertEquals(IntervalTimer.Phase.WORK, last[0].phase);
        assertEquals(1, last[0].currentLap);
        // Resuming continues from at most the time left at the pause.
        assertTrue(last[0].toGo <= left);
        waitFor(() -> text(a, R.id.laps).equals("2/2"));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent finish = shadowOf(a).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        // The finish intent carries the timer's total and a start time in epoch seconds, checked
        // to be within 30 s of now.
        assertEquals(saved.getTotal(), finish.getLongExtra(FinishActivity.DURATION, 0));
        long start = finish.getIntExtra(FinishActivity.START_TIME, 0);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - start) < 30);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceRestartedWithoutTimerStopsCleanly() {
        // Built without an intent, as when the system restarts a service; the test passes if
        // create, start and destroy throw nothing.
        Robolectric.buildService(TimerService.class).create().startCommand(0, 2).destroy();
    }

    /** A real touch, down and up, at the middle of the view, dispatched to the window. */
    private static void tap(MainActivity a, int id) {
        View view = a.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates, so the touch reaches it through normal
        // dispatch.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            a.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Advances the clock 200 ms so that the click produced by the down/up pair is handled.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Whether the last tap opened a dialog or the edit screen; closes what it opened. */
    private static boolean opened(MainActivity a) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean shown = dialog != null && dialog.isShowing();
        if (shown)
            dialog.dismiss();
        ShadowLooper.idleMainLooper();
        // The edit screen counts as opened when its workTimeSpan view is present.
        return shown || a.findViewById(R.id.workTimeSpan) != null;
    }

    @Test
    public void lockedTimesTakeNoTaps() throws Exception {
        ShadowChoreographer.setPaused(true);
        MainActivity a = startMain();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The current timer, while stopped, accepts the tap.
        tap(a, R.id.workTime);
        assertTrue(opened(a));

        // Once saved, "Tabata" appears at drawer position 2, and a saved timer's times take no
        // taps.
        a.onSaveTimer("Tabata");
        choose(a, 2);
        assertEquals("Tabata", a.getActionBar().getTitle().toString());
        tap(a, R.id.workTime);
        assertFalse(opened(a));

        // Back on the current timer, play starts the countdown; once the seconds read 29, neither
        // time reacts to a tap.
        choose(a, 1);
        play(a);
        waitFor(() -> text(a, R.id.seconds).equals("29"));
        for (int id : new int[]{R.id.workTime, R.id.restTime}) {
            tap(a, id);
            assertFalse(opened(a));
        }
    }
}
