/*
 * Robolectric tests of how MainActivity is edited: the work, rest and laps dialogs, the edit
 * screen with its OK and Close buttons, and NumberTextWatcher on its own. Each dialog step taps a
 * view, sets the pickers, taps Save, and checks the work, rest and lap texts on the main screen. A
 * second MainActivity then shows that the values outlast the first activity. The defaults being
 * checked are 1:30 work, 0:10 rest and 5 laps.
 */
package com.fenrovan.fitnesstimer;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.fenrovan.fitnesstimer.model.IntervalTimer;
import com.fenrovan.fitnesstimer.model.NumberTextWatcher;
import com.fenrovan.fitnesstimer.presenter.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EditTest extends AppTestBase {

    /** Taps the view and returns the dialog it opens. */
    private static AlertDialog open(MainActivity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static NumberPicker picker(AlertDialog dialog, int i) {
        View view = shadowOf(dialog).getView();
        // The laps dialog's view is the picker itself, and i is ignored for it; the duration
        // dialog's view is a row with minutes at index 0 and seconds at 1.
        return (NumberPicker) (view instanceof NumberPicker ? view : ((ViewGroup) view).getChildAt(i));
    }

    private static void save(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertScreen(MainActivity a, String work, String rest, String laps) {
        assertEquals(work, text(a, R.id.minutes) + ":" + text(a, R.id.seconds));
        assertEquals(rest, text(a, R.id.minutes2) + ":" + text(a, R.id.seconds2));
        assertEquals(laps, text(a, R.id.laps));
    }

    @Test
    public void dialogsEditWorkRestAndLapsAndTheValuesStay() {
        MainActivity a = startMain();

        AlertDialog work = open(a, R.id.workTime);
        // The default 90 s of work shows as 1 minute and 30 seconds in the pickers.
        assertEquals(1, picker(work, 0).getValue());
        assertEquals(30, picker(work, 1).getValue());
        picker(work, 0).setValue(2);
        picker(work, 1).setValue(5);
        save(work);
        // Only work changed, to 2 min 5 s; rest and laps keep their defaults, and laps read as
        // current/total.
        assertScreen(a, "2:05", "0:10", "1/5");

        AlertDialog rest = open(a, R.id.restTime);
        assertEquals(10, picker(rest, 1).getValue());
        picker(rest, 0).setValue(1);
        picker(rest, 1).setValue(0);
        save(rest);
        assertScreen(a, "2:05", "1:00", "1/5");

        AlertDialog laps = open(a, R.id.laps);
        assertEquals(5, picker(laps, 0).getValue());
        picker(laps, 0).setValue(12);
        save(laps);
        assertScreen(a, "2:05", "1:00", "1/12");

        // A freshly started activity shows the same values, so Save stored them and didn't just
        // change this screen.
        assertScreen(startMain(), "2:05", "1:00", "1/12");
    }

    @Test
    public void editScreenOkSavesWhatWasTypedAndCloseChangesNothing() {
        MainActivity a = startMain();
        a.findViewById(R.id.timer).performClick();
        ShadowLooper.idleMainLooper();
        EditText work = a.findViewById(R.id.workTimeSpan);
        assertEquals("01m30s", work.getText().toString());
        assertEquals("00m10s", text(a, R.id.pauseTimeSpan));
        assertEquals("5", text(a, R.id.noRounds));
        work.setText("03m00s");
        // Close throws away the typed 03m00s: both the screen and the current IntervalTimer keep
        // 90000 ms.
        a.findViewById(R.id.buttonClose).performClick();
        ShadowLooper.idleMainLooper();
        assertScreen(a, "1:30", "0:10", "1/5");
        assertEquals(90000, IntervalTimer.getCurrent(a).getWork());

        a.findViewById(R.id.timer).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("01m30s", text(a, R.id.workTimeSpan));
        ((EditText) a.findViewById(R.id.workTimeSpan)).setText("00m45s");
        ((EditText) a.findViewById(R.id.pauseTimeSpan)).setText("00m15s");
        ((EditText) a.findViewById(R.id.noRounds)).setText("3");
        a.findViewById(R.id.buttonOk).performClick();
        ShadowLooper.idleMainLooper();
        assertScreen(a, "0:45", "0:15", "1/3");
        // The values set with OK also survive into a new activity.
        assertScreen(startMain(), "0:45", "0:15", "1/3");

        // an empty rounds field keeps the laps
        a.findViewById(R.id.timer).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) a.findViewById(R.id.noRounds)).setText("");
        a.findViewById(R.id.buttonOk).performClick();
        ShadowLooper.idleMainLooper();
        assertScreen(a, "0:45", "0:15", "1/3");
    }

    @Test
    public void watcherReadsTimesAndKeepsTheLastOneOnBadText() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText("02m03s");
        NumberTextWatcher watcher = new NumberTextWatcher(field);
        field.addTextChangedListener(watcher);
        // 02m03s is 2 * 60 + 3 = 123 s, which is 123000 ms, read by the constructor before any
        // change.
        assertEquals(123000, watcher.getMillis());
        field.setText("01m30s");
        assertEquals(90000, watcher.getMillis());
        field.setText(" 1h01m30s");
        // The pattern allows a leading space: 1 h 1 min is 61 min, and 61 * 60 + 30 = 3690 s.
        assertEquals(3690000, watcher.getMillis());
        // None of these match the pattern, so each leaves the last good value in place.
        for (String bad : new String[]{"1m3", "ab", "01:30", ""}) {
            field.setText(bad);
            assertEquals(bad, 3690000, watcher.getMillis());
        }
    }
}
