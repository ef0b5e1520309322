/*
 * Checks that named intervals saved through MainActivity's add dialog are listed in the drawer,
 * stored through TimerDbHelper, shown when chosen and removed by delete. The setup saves "Tabata"
 * and then "Long run". The drawer then holds Go Premium at 0, the current "Interval Timer" at 1,
 * the saved timers newest first, and "UP" last. The controller is kept so that a test can recreate
 * the activity and see the list rebuilt from storage.
 */
package com.fenrovan.fitnesstimer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.fenrovan.fitnesstimer.db.TimerDbHelper;
import com.fenrovan.fitnesstimer.model.IntervalTimer;
import com.fenrovan.fitnesstimer.presenter.MainActivity;
import com.fenrovan.navigationdrawer.DrawerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SavedTimersTest extends AppTestBase {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Starts with a 0:20 / 0:10 / 8 laps interval, saves it as "Tabata", then a 5:00 / 1:00 / 3 one as "Long run". */
    @Before
    public void saveTwoTimers() {
        IntervalTimer current = IntervalTimer.getCurrent(RuntimeEnvironment.getApplication());
        current.setWork(20000);
        current.setRest(10000);
        current.setLaps(8);
        IntervalTimer.saveCurrent(RuntimeEnvironment.getApplication(), current);
        // setup() takes the activity through create, start and resume before any view is read.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();

        save("Tabata");
        // These calls change the current timer; afterwards it shows 5:00 work, 1:00 rest and 3
        // laps, as eachDrawerPositionOpensItsScreen reads back.
        activity.onSaveClick(110, 300000);
        activity.onSaveClick(120, 60000);
        activity.onLapsChanged(3);
        save("Long run");
    }

    /**
     * Clicks add, types the label into the dialog's EditText and confirms. Each looper idle lets
     * the dialog appear, and then lets the save complete, before the next step.
     */
    private void save(String label) {
        activity.findViewById(R.id.buttonAdd).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(label);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private List<String> drawerTitles() {
        ListAdapter adapter = drawer(activity).getAdapter();
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip position 0, the Go Premium row, so the list holds only the rows
        // after it.
        for (int i = 1; i < adapter.getCount(); i++) {
            titles.add(((DrawerAdapter.MenuItem) adapter.getItem(i)).title);
        }
        return titles;
    }

    private String title() {
        return activity.getActionBar().getTitle().toString();
    }

    /**
     * Joins title, work, rest and laps, e.g. "Tabata 0:20 0:10 1/8".
     */
    private String shown() {
        return title() + " " + text(activity, R.id.minutes) + ":" + text(activity, R.id.seconds)
                + " " + text(activity, R.id.minutes2) + ":" + text(activity, R.id.seconds2)
                + " " + text(activity, R.id.laps);
    }

    @Test
    public void savedTimersAreListedNewestFirstAlsoAfterRecreation() {
        // "Long run" was saved after "Tabata", so it comes first.
        assertEquals(Arrays.asList("Interval Timer", "Long run", "Tabata", "UP"), drawerTitles());

        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("Interval Timer", "Long run", "Tabata", "UP"), drawerTitles());
    }

    @Test
    public void eachDrawerPositionOpensItsScreen() {
        choose(activity, 3);
        assertEquals("Tabata 0:20 0:10 1/8", shown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonDelete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonAdd).getVisibility());

        choose(activity, 2);
        assertEquals("Long run 5:00 1:00 1/3", shown());

        choose(activity, 1);
        // The current timer keeps its last values, so choosing saved timers did not overwrite it.
        assertEquals("Interval Timer 5:00 1:00 1/3", shown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonAdd).getVisibility());

        choose(activity, 0);
        assertEquals("Go Premium", title());
        choose(activity, 4);
        assertEquals("UP", title());
    }

    @Test
    public void deleteFadesOutThenRemovesTheShownTimer() {
        choose(activity, 3);
        activity.findViewById(R.id.buttonDelete).performClick();
        // Advances the clock 1100 ms so that both the fade-out and the removal after it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals("Interval Timer", title());
        assertEquals(Arrays.asList("Interval Timer", "Long run", "UP"), drawerTitles());
        // Only the "Long run" row remains stored.
        assertEquals(1, new TimerDbHelper(activity).readInterval().size());

        choose(activity, 2);
        assertEquals("Long run 5:00 1:00 1/3", shown());
        // With Tabata gone the rows moved up, so position 3 is now UP.
        choose(activity, 3);
        assertEquals("UP", title());
    }
}
