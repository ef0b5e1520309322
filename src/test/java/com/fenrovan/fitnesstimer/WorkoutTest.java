package com.fenrovan.fitnesstimer;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.view.View;

import com.fenrovan.fitnesstimer.model.IntervalTimer;
import com.fenrovan.fitnesstimer.model.Timer;
import com.fenrovan.fitnesstimer.model.TimerService;
import com.fenrovan.fitnesstimer.presenter.FinishActivity;
import com.fenrovan.fitnesstimer.presenter.MainActivity;
import com.fenrovan.fitnesstimer.view.MyProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WorkoutTest extends AppTestBase {

    @Test
    public void workoutRunsLapsPausesResumesAndOpensTheFinishScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int id : new int[]{R.raw.beep, R.raw.clong}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + id), new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        IntervalTimer saved = IntervalTimer.getCurrent(app);
        saved.setWork(2000);
        saved.setRest(1000);
        saved.setLaps(2);
        IntervalTimer.saveCurrent(app, saved);
        MainActivity a = startMain();
        IntervalTimer.Status[] last = new IntervalTimer.Status[1];
        IntentFilter filter = new IntentFilter(TimerService.UPDATE_ACTION);
        filter.addAction(TimerService.STOP_ACTION);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                last[0] = (IntervalTimer.Status) intent.getSerializableExtra("status");
            }
        }, filter);

        a.findViewById(R.id.buttonPlay).performClick();
        // The system's part: the service gets the timer through a parcel.
        Intent sent = shadowOf(a).getNextStartedService();
        Parcel p = Parcel.obtain();
        sent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(p);
        received.setExtrasClassLoader(IntervalTimer.class.getClassLoader());
        TimerService service = Robolectric.buildService(TimerService.class, received)
                .create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        MyProgress progress = a.findViewById(R.id.progressBar);
        waitFor(() -> progress.getProgress() < 10000);
        assertEquals("1/2", text(a, R.id.laps));

        // pause: the time stops and blinks; play goes on from the time left
        a.findViewById(R.id.buttonPlay).performClick();
        waitFor(() -> a.findViewById(R.id.workTime).getVisibility() == View.INVISIBLE);
        assertEquals(Timer.State.PAUSED, last[0].state);
        long left = last[0].toGo;
        a.findViewById(R.id.buttonPlay).performClick();
        waitFor(() -> last[0].state == Timer.State.PLAYING);
        assertEquals(IntervalTimer.Phase.WORK, last[0].phase);
        assertEquals(1, last[0].currentLap);
        assertTrue(last[0].toGo <= left);
        waitFor(() -> text(a, R.id.laps).equals("2/2"));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        Intent finish = shadowOf(a).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(saved.getTotal(), finish.getLongExtra(FinishActivity.DURATION, 0));
        long start = finish.getIntExtra(FinishActivity.START_TIME, 0);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - start) < 30);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
