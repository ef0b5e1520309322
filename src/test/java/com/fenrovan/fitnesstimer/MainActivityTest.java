/*
 * Stores a 45 s work, 15 s rest, 8-lap interval through IntervalTimer.saveCurrent, then starts
 * MainActivity and checks that its title and time fields show exactly those values.
 */
package com.fenrovan.fitnesstimer;

import com.fenrovan.fitnesstimer.model.IntervalTimer;
import com.fenrovan.fitnesstimer.presenter.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsTheIntervalSavedInPreferences() {
        IntervalTimer saved = IntervalTimer.getCurrent(RuntimeEnvironment.getApplication());
        // Times are in milliseconds: 45000 shows as minutes "0" and seconds "45", and the lap
        // field starts at "1/8".
        saved.setWork(45000);
        saved.setRest(15000);
        saved.setLaps(8);
        IntervalTimer.saveCurrent(RuntimeEnvironment.getApplication(), saved);

        MainActivity activity = startMain();

        assertEquals("Interval Timer", activity.getActionBar().getTitle().toString());
        assertEquals("0", text(activity, R.id.minutes));
        assertEquals("45", text(activity, R.id.seconds));
        assertEquals("0", text(activity, R.id.minutes2));
        assertEquals("15", text(activity, R.id.seconds2));
        assertEquals("1/8", text(activity, R.id.laps));
    }
}
