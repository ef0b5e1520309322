/*
 * Checks posting workouts to UP from FinishActivity, and logging in and out on MainActivity's UP
 * screen. Each test starts a local UpApiServer and points UpConnector at it through a system
 * property. signIn plays the system's part of the sign-in round trip: it runs UpSignInActivity
 * itself and feeds its result back. Network work completes asynchronously, so results are awaited
 * with waitFor, and server.getWorkouts shows what actually arrived.
 */
package com.fenrovan.fitnesstimer;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;

import com.fenrovan.fitnesstimer.model.UpConnector;
import com.fenrovan.fitnesstimer.presenter.FinishActivity;
import com.fenrovan.fitnesstimer.presenter.MainActivity;
import com.jawbone.upplatform.server.UpApiServer;
import com.jawbone.upplatformsdk.oauth.UpSignInActivity;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpTest extends AppTestBase {

    private UpApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new UpApiServer();
        System.setProperty(UpConnector.API_BASE_PROPERTY, server.getAddress());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so that later tests do not reach a stopped server.
        System.clearProperty(UpConnector.API_BASE_PROPERTY);
    }

    /** Finish screen of a workout started at 1000 s that took 150.5 s, intensity 4. */
    private static FinishActivity startFinish() {
        // 150500 ms is 150.5 s. The screen shows "2 minutes", and the post carries time_completed
        // 1000 + 150 = 1150 with the fraction dropped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishActivity.class)
                .putExtra(FinishActivity.START_TIME, 1000)
                .putExtra(FinishActivity.DURATION, 150500L)
                .putExtra(FinishActivity.INTENSITY, 4);
        FinishActivity activity = Robolectric.buildActivity(FinishActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Finds the button by its label, clicks the first match, then idles so the click's work
     * starts.
     */
    private static void clickPost(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Post to UP",
                View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Does the system's part: runs the sign-in the activity asked for and hands back its result. */
    private static void signIn(Activity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // Fails if no activity in the app resolves the sign-in request.
        assertNotNull(activity.getPackageManager().resolveActivity(request, 0));
        Activity signIn = Robolectric.buildActivity(UpSignInActivity.class, request).setup().get();
        // The sign-in finishes asynchronously, so the test waits before reading its result code
        // and intent.
        waitFor(signIn::isFinishing);
        shadow.receiveResult(request, shadowOf(signIn).getResultCode(),
                shadowOf(signIn).getResultIntent());
        // Passing back the result leads to the connection, which counts only once connected() is
        // true.
        waitFor(() -> UpConnector.getInstance(activity).connected());
    }

    @Test
    public void finishScreenSignsInThenPostsTheWorkout() throws Exception {
        FinishActivity activity = startFinish();
        assertEquals("2 minutes", text(activity, R.id.textDuration));
        ((Spinner) activity.findViewById(R.id.spinnerIntensity)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.spinnerSubtype)).setSelection(1);  // Run
        // Intensity position 3 and subtype position 1 are posted below as intensity "4" and
        // sub_type "2"; idling lets the spinners report the changes.
        ShadowLooper.idleMainLooper();

        clickPost(activity);
        signIn(activity);
        // The first click only asks for sign-in; nothing is posted until the second click.
        assertTrue(server.getWorkouts().isEmpty());

        clickPost(activity);
        // The post is sent asynchronously, so the test polls the server until it holds a workout.
        waitFor(() -> !server.getWorkouts().isEmpty());
        Map<String, String> workout = server.getWorkouts().get(0);
        assertEquals("1000", workout.get("time_created"));
        assertEquals("1150", workout.get("time_completed"));
        assertEquals("4", workout.get("intensity"));
        assertEquals("2", workout.get("sub_type"));
        waitFor(() -> "Workout posted to UP".equals(ShadowToast.getTextOfLatestToast()));

        // the choices are the next finish screen's defaults
        FinishActivity next = startFinish();
        // The next finish screen opens with the spinner positions chosen before.
        assertEquals(3, ((Spinner) next.findViewById(R.id.spinnerIntensity)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) next.findViewById(R.id.spinnerSubtype)).getSelectedItemPosition());
    }

    @Test
    public void workoutQueryMapHoldsSecondsAndIds() {
        // The times are seconds, and the map holds them as Integers, so Map.of with int literals
        // compares equal.
        UpConnector.Workout workout = new UpConnector.Workout(1000, 1150);
        workout.setIntensity(4);
        workout.setSubtype(13);
        assertEquals(Map.of("time_created", 1000, "time_completed", 1150, "intensity", 4,
                "sub_type", 13), workout.getQueryMap());
    }

    @Test
    public void withoutNetworkNothingIsStartedOrSent() {
        FinishActivity activity = startFinish();
        // With no active network, the click must stop before any sign-in or request.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        clickPost(activity);

        assertEquals("No network connection available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(server.getWorkouts().isEmpty());
    }

    @Test
    public void refusedTokenGivesTheFailureToast() throws Exception {
        // A stored token that the server does not know makes the connector act as signed in. The
        // click therefore posts at once, and the refusal produces the failure toast with no
        // sign-in started.
        RuntimeEnvironment.getApplication().getSharedPreferences("UpConnector", 0).edit()
                .putString("access_token", "unknown-token").commit();
        FinishActivity activity = startFinish();

        clickPost(activity);

        waitFor(() -> "UP could not be reached".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(server.getWorkouts().isEmpty());
    }

    @Test
    public void upScreenLogsInAndOut() throws Exception {
        MainActivity activity = startMain();
        // With no saved timers, drawer position 2 is the UP screen.
        activity.onNavigationDrawerItemSelected(2);
        ShadowLooper.idleMainLooper();
        assertEquals("UP", activity.getActionBar().getTitle().toString());
        assertEquals("Log in", text(activity, R.id.buttonLogIn));
        assertEquals("Log in to UP to post your workouts", text(activity, R.id.textHeader));

        activity.findViewById(R.id.buttonLogIn).performClick();
        signIn(activity);
        // The button label changes only after the connection completes, so the test waits for it.
        waitFor(() -> "Log out".equals(text(activity, R.id.buttonLogIn)));
        assertEquals("Your workouts can be posted to UP", text(activity, R.id.textHeader));

        // A click while connected logs out, which takes effect with only a looper idle.
        activity.findViewById(R.id.buttonLogIn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UpConnector.getInstance(activity).connected());
        assertEquals("Log in", text(activity, R.id.buttonLogIn));
        assertEquals("Log in to UP to post your workouts", text(activity, R.id.textHeader));
    }
}
