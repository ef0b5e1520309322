package com.fenrovan.fitnesstimer;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovan.fitnesstimer.model.PremiumHelper;
import com.fenrovan.fitnesstimer.model.UpConnector;
import com.fenrovan.fitnesstimer.presenter.MainActivity;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/**
 * Shared by the Robolectric tests: each test starts without the app's singletons of an earlier
 * test, and can wait for work that the app does on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void forgetSingletons() throws Exception {
        // Each class must keep a static field named sInstance, or getDeclaredField throws
        // NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{PremiumHelper.class, UpConnector.class}) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            // The target is null because the field is static.
            instance.set(null, null);
        }
    }

    protected static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that start-up posted to the main looper.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Runs the main looper, letting real time pass, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s; the assertion below then fails.
        long last = System.currentTimeMillis(), end = last + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // the looper's clock is Robolectric's: move it on as far as real time went
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static ListView drawer(MainActivity activity) {
        return (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    /** Chooses the drawer's row and lets the screen that it shows be laid out. */
    protected static void choose(MainActivity activity, int position) {
        ListView drawer = drawer(activity);
        // The list's adapter includes the header, so position 0 is the header and menu items start
        // at 1. The position is also passed as the id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        activity.getFragmentManager().executePendingTransactions();
        // Gives the chosen screen 200 ms of looper time for its posted work.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
