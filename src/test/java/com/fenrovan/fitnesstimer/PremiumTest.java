/*
 * Checks how the premium purchase state drives MainActivity: the drawer's Go Premium button, the
 * store description and purchase flow that IabHelper serves, and whether a finished workout passes
 * through the interstitial ad before the finish screen. IabHelper keeps its purchases in a static
 * set fed by setPurchased, so a test sets that set before starting the activity and unpay clears
 * it afterwards. finishWorkout wraps the activity's own ad listener, so events records the order
 * of the ad closing and the finish screen starting.
 */
package com.fenrovan.fitnesstimer;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenrovan.fitnesstimer.model.IntervalTimer;
import com.fenrovan.fitnesstimer.model.PremiumHelper;
import com.fenrovan.fitnesstimer.presenter.FinishActivity;
import com.fenrovan.fitnesstimer.presenter.MainActivity;
import com.fenrovan.fitnesstimer.util.IabHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PremiumTest extends AppTestBase {

    private final List<String> events = new ArrayList<>();

    /**
     * The purchase set is a static field, so without this reset a premium test would make the
     * following tests start as premium.
     */
    @After
    public void unpay() {
        IabHelper.setPurchased(PremiumHelper.SKU_PREMIUM, false);
    }

    /**
     * Builds drawer row 0 afresh from the adapter on each call, so the returned button's
     * visibility reflects the state at that moment.
     */
    private static View goPremiumButton(MainActivity activity) {
        ListView list = drawer(activity);
        return list.getAdapter().getView(0, null, list).findViewById(R.id.buttonGoPremium);
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Ends a workout as TimerFragment does, noting when the ad closes and when the finish screen starts. */
    private void finishWorkout(MainActivity activity) throws Exception {
        InterstitialAd ad = (InterstitialAd) field(MainActivity.class, activity, "mInterstitialAd");
        // The ad's current listener is read by reflection so that the wrapper below can still run
        // it after logging.
        final AdListener listener = (AdListener) field(InterstitialAd.class, ad, "mAdListener");
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                events.add("ad closed");
                listener.onAdClosed();
                // peek leaves the intent queued, so the getNextStartedActivity check further down
                // still finds it.
                if (shadowOf(activity).peekNextStartedActivity() != null) {
                    events.add("finish screen");
                }
            }
        });
        IntervalTimer timer = IntervalTimer.getCurrent(activity);
        IntervalTimer.Status status = timer.checkStatus();
        activity.onWorkoutFinished(timer, status);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), started.getComponent().getClassName());
        // The -1 defaults make a missing extra fail the comparison.
        assertEquals(status.startTime, started.getIntExtra("start_time", -1));
        assertEquals(timer.getTotal(), started.getLongExtra("duration", -1));
    }

    @Test
    public void goPremiumShowsStoreDescriptionAndPurchaseEndsUnpaid() {
        MainActivity activity = startMain();
        assertEquals(View.VISIBLE, goPremiumButton(activity).getVisibility());

        goPremiumButton(activity).performClick();
        // IabHelper posts its callbacks to the main looper, so they run only when the looper is
        // idled.
        ShadowLooper.idleMainLooper();
        assertEquals("Premium: the timer without ads", text(activity, R.id.text));

        // The store holds no purchase here, so the flow ends with RESULT_USER_CANCELED and a null
        // purchase, and the user stays non-premium.
        activity.findViewById(R.id.buttonPremium).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PremiumHelper.getInstance(activity).isPremium());
        assertEquals(View.VISIBLE, goPremiumButton(activity).getVisibility());
    }

    @Test
    public void nonPremiumWorkoutEndShowsAdThenFinishScreen() throws Exception {
        MainActivity activity = startMain();
        finishWorkout(activity);
        assertEquals("[ad closed, finish screen]", events.toString());
    }

    @Test
    public void premiumUserGetsFinishScreenAtOnceAndNoGoPremiumButton() throws Exception {
        // Set before the activity starts so that its inventory query already finds the purchase.
        IabHelper.setPurchased(PremiumHelper.SKU_PREMIUM, true);
        MainActivity activity = startMain();
        assertTrue(PremiumHelper.getInstance(activity).isPremium());
        assertEquals(View.GONE, goPremiumButton(activity).getVisibility());

        finishWorkout(activity);
        // No ad close was recorded, and finishWorkout already consumed the only started intent, so
        // nothing further is queued.
        assertEquals("[]", events.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
