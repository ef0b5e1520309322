/*
 * Hosts the app's single screen. A drawer chooses which fragment fills the container: the interval
 * timer, a saved custom timer, the Up account screen or the premium offer. The activity answers
 * the callbacks of those fragments and their dialogs. Changes made in the duration and laps
 * dialogs update mTimer, are saved with IntervalTimer.saveCurrent and are pushed back into the
 * timer fragment. Saved timers are read through TimerDbHelper, and the drawer menu is rebuilt
 * after every insert or delete. When a workout ends, an interstitial may appear before
 * FinishActivity starts, and the workout can be posted to Up once authorization completes through
 * onActivityResult.
 */
package com.fenrovan.fitnesstimer.presenter;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenrovan.fitnesstimer.R;
import com.fenrovan.fitnesstimer.db.DbIntervalTimer;
import com.fenrovan.fitnesstimer.db.TimerDbHelper;
import com.fenrovan.fitnesstimer.edit.EditDurationDialog;
import com.fenrovan.fitnesstimer.edit.EditLapsDialog;
import com.fenrovan.fitnesstimer.edit.EditTimerFragment;
import com.fenrovan.fitnesstimer.edit.SaveTimerDialog;
import com.fenrovan.fitnesstimer.model.IntervalTimer;
import com.fenrovan.fitnesstimer.model.PremiumHelper;
import com.fenrovan.fitnesstimer.model.UpConnector;
import com.fenrovan.fitnesstimer.util.IabResult;
import com.fenrovan.navigationdrawer.BaseActivity;
import com.fenrovan.navigationdrawer.DrawerAdapter;
import com.fenrovan.navigationdrawer.NavigationDrawerFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jawbone.upplatformsdk.utils.UpPlatformSdkConstants;

import java.util.ArrayList;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity
        implements TimerFragment.OnFragmentInteractionListener,
            NavigationDrawerFragment.NavigationDrawerCallbacks,
            PremiumHelper.QueryCallback, UpConnector.ConnectionCallback,
            SaveTimerDialog.OnFragmentInteractionListener,
            EditDurationDialog.InteractionListener, EditLapsDialog.InteractionListener,
            EditTimerFragment.OnFragmentInteractionListener {

    public static final String TAG = MainActivity.class.toString();

    private TimerFragment mTimerFragment;
    private TimerFragment mMyTimersFragment;
    private HelloUpFragment mHelloUpFragment;
    private GoPremiumFragment mGoPremiumFragment;

    /**
     * Saved timers in the order read from the database; the custom menu item at index k maps to
     * element k-1 of this list.
     */
    private ArrayList<DbIntervalTimer> mDbIntervalTimers;

    /**
     * Last array built by constructMenuItems; index 0 supplies the toolbar title shown at startup.
     */
    DrawerAdapter.MenuItem[] mMenuItems;

    private InterstitialAd mInterstitialAd;

    /**
     * Timer shown and edited on the main timer screen; after a workout it is the finished timer,
     * whose total goes to FinishActivity.
     */
    private IntervalTimer mTimer;
    /**
     * Null until onWorkoutFinished runs; startFinishActivity reads it without a check, and
     * onPostToJawbone posts nothing while it is null.
     */
    private IntervalTimer.Status mTimerStatus;
    /**
     * Recreated on each menu rebuild; onSaveTimer and onDeleteTimer use whichever instance was
     * created last.
     */
    private TimerDbHelper mDbHelper;
    /**
     * Database id of the custom timer most recently opened from the drawer; onDeleteTimer deletes
     * this row.
     */
    private long mCustomId;

    private UpConnector mUpConnector;

    private int mMenuItemUp = 0;    // This is the menu position of up fragment
    private int mMenuItemCustomFrom = 0;    // These are the menu positions of custom timers
    private int mMenuItemCustomTo = 0;    // These are the menu positions of custom timers

    private static final String MY_TAG = "my_timers";

    /**
     * Request code that tags the Up authorization web view so onActivityResult can route its
     * result.
     */
    public static final int AUTHORIZE_REQUEST_CODE = 28;
    /**
     * Fixed intensity level, passed both to FinishActivity and to the workout posted to Up.
     */
    private int mIntensity = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setUpToolbar(R.id.toolbar);
        setupDrawer();

        // The current timer and the Up connector are loaded before any fragment is attached,
        // because later callbacks read mTimer and mUpConnector directly.
        mTimer = IntervalTimer.getCurrent(this);
        mUpConnector = UpConnector.getInstance(this);

        // Starts billing setup. Its callback onSetupFinished queries the inventory, which then
        // calls onResult to show or hide the premium button.
        PremiumHelper.getInstance(this).startSetup(this);

        // Reuse fragments that survived a recreation
        mTimerFragment = (TimerFragment)getFragmentManager().findFragmentByTag(TimerFragment.TAG);
        if (mTimerFragment == null) {
            mTimerFragment = TimerFragment.newInstance();
        }

        // The saved-timer screen is a second TimerFragment under its own tag; the custom flag is
        // set only when a new instance is created here.
        mMyTimersFragment = (TimerFragment)getFragmentManager().findFragmentByTag(MY_TAG);
        if (mMyTimersFragment == null) {
            mMyTimersFragment = TimerFragment.newInstance();
            mMyTimersFragment.setIsCustomTimer(true);
        }

        mHelloUpFragment = (HelloUpFragment)getFragmentManager().findFragmentByTag(HelloUpFragment.TAG);
        if (mHelloUpFragment == null) {
            mHelloUpFragment = HelloUpFragment.newInstance();
        }

        mGoPremiumFragment = (GoPremiumFragment)getFragmentManager().findFragmentByTag(GoPremiumFragment.TAG);
        if (mGoPremiumFragment == null) {
            mGoPremiumFragment = GoPremiumFragment.newInstance();
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        // Closing the ad both queues the next ad and continues to FinishActivity, so a finished
        // workout reaches the finish screen whether or not an ad appears.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                startFinishActivity();
            }
        });

        requestNewInterstitial();

        // Passing the launch intent through onNewIntent makes the timer fragment register its
        // receiver at startup as well as on later intents.
        onNewIntent(getIntent());

        // Loading up timer fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Committed without a back-stack entry, so a drawer choice replaces this screen rather
        // than stacking on top of it.
        transaction.replace(R.id.container, mTimerFragment, TimerFragment.TAG).commit();

        mToolbar.setTitle(mMenuItems[0].title);
    }

    /**
     * Sets up the drawer with values retrieved from database (custom timers)
     */
    private void setupDrawer() {
        DrawerAdapter.MenuItem[] items = constructMenuItems();
        setUpDrawer(items, R.id.navigation_drawer, R.id.drawer_layout, R.drawable.woman_start);
    }

    /**
     * Resets the drawer with values retrieved from database (custom timers)
     */
    private void updateDrawer() {
        DrawerAdapter.MenuItem[] items = constructMenuItems();
        refreshMenuItems(items);
    }

    /**
     * Builds the drawer list as the interval timer, then one entry per saved timer, then the Up
     * entry, and records where each group sits. For example, with three saved timers the array has
     * five items: the custom timers at 1 to 3 (mMenuItemCustomFrom 1, mMenuItemCustomTo 3) and Up
     * at 4. With no saved timers, Up lands at 1 and mMenuItemCustomTo keeps its earlier value.
     */
    private DrawerAdapter.MenuItem[] constructMenuItems() {
        mDbHelper = new TimerDbHelper(this);
        mDbIntervalTimers = mDbHelper.readInterval();

        // Two fixed items, the interval timer and Up, plus one per saved timer.
        int menuLength = 2;

        if(mDbIntervalTimers != null) {
            menuLength += mDbIntervalTimers.size();
        }

        mMenuItems = new DrawerAdapter.MenuItem[menuLength];

        int i = 1;
        // Menu item for interval timer
        mMenuItems[0] = new DrawerAdapter.MenuItem(getString(R.string.title_interval_timer), R.drawable.ic_av_timer_white_48dp);

        mMenuItemCustomFrom = 1;
        for(DbIntervalTimer it : mDbIntervalTimers) {
            mMenuItems[i] = new DrawerAdapter.MenuItem(it.label, R.drawable.ic_star_circle_white_48dp);
            mMenuItemCustomTo = i;
            i++;
        }

        // Menu item for up
        mMenuItems[i] = new DrawerAdapter.MenuItem(getString(R.string.title_hello_up), R.drawable.up_logo_white);
        mMenuItemUp = i;

        return mMenuItems;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Premium users, and users whose ad has not loaded, go straight to the finish screen.
     * Otherwise the listener's onAdClosed starts it once the ad is dismissed.
     */
    private void showAd() {
        if(!PremiumHelper.getInstance(this).isPremium() && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            startFinishActivity();
        }
    }

    /**
     * Must run after onWorkoutFinished has set mTimerStatus, since the start time is read from it.
     */
    private void startFinishActivity() {
        Intent intent = new Intent(getApplicationContext(), FinishActivity.class);
        intent.putExtra(FinishActivity.INTENSITY, mIntensity);
        intent.putExtra(FinishActivity.START_TIME, mTimerStatus.startTime);
        intent.putExtra(FinishActivity.DURATION, mTimer.getTotal());
        startActivity(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Any non-null intent, including the launch intent passed from onCreate, makes the timer
        // fragment register its receiver with this activity.
        if (intent != null) {
            Log.i(TAG, "onNewIntent");
            mTimerFragment.registerReceiver(this);
        }
    }


    /**
     * Button handler that posts the last workout to Up. Without a network it shows a toast and
     * stops. Without Up authorization it opens the web view, whose result arrives in
     * onActivityResult. Otherwise it sends the workout's start and end times with mIntensity as a
     * workout event, and this activity receives the reply through onWorkoutPosted or onFailure.
     */
    public void onPostToJawbone(View v) {
        if (isConnectedToNetwork(true)) {
            if(!mUpConnector.connected()) {
                Intent intent = mUpConnector.getIntentForWebView(this);
                startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
                Log.d(TAG, "started web view for authorization ");
            } else if (mTimerStatus != null) {
                UpConnector.Workout workout = new UpConnector.Workout(
                        mTimerStatus.startTime, mTimerStatus.endTime);
                workout.setIntensity(mIntensity);
                mUpConnector.makeRequest(
                        UpPlatformSdkConstants.RestApiRequestType.CREATE_WORKOUT_EVENT,
                        workout.getQueryMap(), this);
            }
        }
    }

    private void showTimer() {
        clearBackstack();
        mToolbar.setTitle(R.string.title_interval_timer);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(R.id.container, mTimerFragment, TimerFragment.TAG).commit();
    }

    /**
     * position is an index into mDbIntervalTimers, not a drawer position. The fragment is
     * refreshed with the stored timer before it is attached, and the timer's id is kept for a
     * later delete.
     */
    private void showCustomTimer(int position) {
        clearBackstack();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        DbIntervalTimer dbTimer = mDbIntervalTimers.get(position);

        mToolbar.setTitle(dbTimer.label);
        mMyTimersFragment.refresh(IntervalTimer.getInstance(dbTimer));

        transaction.replace(R.id.container, mMyTimersFragment, MY_TAG).commit();

        mCustomId = dbTimer.id;
    }

    private void showJawboneLogin() {
        clearBackstack();

        mToolbar.setTitle(R.string.title_hello_up);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, mHelloUpFragment, HelloUpFragment.TAG).commit();
    }

    private void showGoPremium() {
        clearBackstack();

        mToolbar.setTitle(R.string.title_go_premium);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, mGoPremiumFragment, GoPremiumFragment.TAG).commit();
    }

    @Override
    public void onWorkoutFinished(final IntervalTimer timer, IntervalTimer.Status status) {
        mTimer = timer;
        mTimerStatus = status;
        showAd();
    }

    /**
     * This method unwinds the back stack
     */
    private void clearBackstack() {
        // popBackStack is asynchronous, so the count does not drop while the loop runs; one pop is
        // requested for each entry present at the start.
        FragmentManager fm = getFragmentManager();
        for (int i = 0 ; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    /**
     * Drawer positions run one ahead of menu indexes (position 1 is menu item 0), and position 0
     * opens the premium screen. With three saved timers mMenuItemUp is 4, so position 5 opens Up.
     * Position 3 calls showCustomTimer(3-1-1), which opens list element 1, the second saved timer.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case 0: // Go Premium
                showGoPremium();
                break;
            case 1: // Interval Timer
                showTimer();
                break;
            default:
                if (position - 1 == mMenuItemUp) {  // Up fragment
                    showJawboneLogin();
                } else {
                    showCustomTimer(position-1-mMenuItemCustomFrom);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "on activity result " + requestCode);

        // The billing helper sees the result first; only a result it does not consume is checked
        // as an Up authorization.
        if(!PremiumHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            if(resultCode == Activity.RESULT_OK && requestCode == AUTHORIZE_REQUEST_CODE){
                // The authorization code arrives in the "code" extra and is handed to UpConnector,
                // with this activity as its callback.
                final String code = data.getStringExtra("code");
                mUpConnector.onActivityResult(code, this);
            }
        }
    }


    @Override
    protected void onButtonClick(View v) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(R.id.container, mGoPremiumFragment, GoPremiumFragment.TAG).commit();
    }

    @Override
    public void onResult(IabResult result) {
        // The button is hidden once the inventory shows a premium purchase; after a failed query
        // its visibility is left unchanged.
        if(result.isSuccess()) {
            mNavigationDrawerFragment.updateButtonVisibility(
                    !PremiumHelper.getInstance(this).isPremium());
        }
    }

    @Override
    public void onSetupFinished(IabResult result) {
        if(result.isSuccess()) {
            PremiumHelper.getInstance(this).queryInventoryAsnc(this);
        }
    }

    @Override
    public void onSaveClick(int requestCode, long millis) {

        // 110: work duration, 120: rest duration
        if (requestCode == 110) {
            // Each change is saved as the current timer before the fragment redraws, so getCurrent
            // in onCreate returns the edited values next time.
            mTimer.setWork(millis);
            IntervalTimer.saveCurrent(this, mTimer);
            mTimerFragment.refresh(mTimer);
        }
        if (requestCode == 120) {
            mTimer.setRest(millis);
            IntervalTimer.saveCurrent(this, mTimer);
            mTimerFragment.refresh(mTimer);
        }

    }


    /**
     * Opens the duration dialog on the work value; type 110 comes back as requestCode in
     * onSaveClick.
     */
    public void onWorkClick(View v) {

        EditDurationDialog dialog = new EditDurationDialog();
        dialog.setMillis(mTimer.getWork());
        dialog.setType(110);
        dialog.show(getFragmentManager(), EditDurationDialog.TAG);

    }

    public void onRestClick(View v) {

        EditDurationDialog dialog = new EditDurationDialog();
        dialog.setMillis(mTimer.getRest());
        dialog.setType(120);
        dialog.show(getFragmentManager(), EditDurationDialog.TAG);

    }

    /**
     * The laps dialog returns its value through onLapsChanged.
     */
    public void onLapsClick(View v) {

        EditLapsDialog dialog = new EditLapsDialog();
        dialog.setValue(mTimer.getLaps());
        dialog.show(getFragmentManager(), EditLapsDialog.TAG);

    }


    /**
     * The editor replaces the container without a tag; the finished timer comes back through
     * onFragmentInteraction.
     */
    public void onEditClick(View v) {
        clearBackstack();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, EditTimerFragment.newInstance()).commit();
    }

    @Override
    public void onFragmentInteraction(IntervalTimer timer) {
        mTimer = timer;
        mTimerFragment.setTimer(timer);
        showTimer();
    }

    /**
     * The label entered in the dialog reaches onSaveTimer, which stores the current mTimer under
     * it.
     */
    public void onAddClick(View v) {

        SaveTimerDialog newFragment = new SaveTimerDialog();
        newFragment.show(getFragmentManager(), SaveTimerDialog.TAG);
    }


     /**
      * Toggles the Up link. An unlinked user is sent to authorization; a linked user is
      * disconnected and the Up screen is redrawn.
      */
     public void onUpLoginClick(View v) {
        if(!mUpConnector.connected()) {
            Intent intent = mUpConnector.getIntentForWebView(this);
            startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
            Log.d(TAG, "started web view for authorization ");
        } else {
            mUpConnector.disconnect();
            mHelloUpFragment.refresh();
        }
    }


    @Override
    public void onWorkoutPosted(Response response) {
        // Do nothing
    }

    @Override
    public void onUserReceived(Response response) {
        // Do nothing
    }

    @Override
    public void onFailure(RetrofitError retrofitError) {
        // The toast is posted through runOnUiThread, so it is shown on the UI thread whichever
        // thread reports the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, R.string.up_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onTokenReceived() {
        // Redraws the Up screen once authorization has produced a token.
        mHelloUpFragment.refresh();
    }

    @Override
    public void onDeleteTimer() {
        // Deletes the custom timer last opened from the drawer and rebuilds the menu, which shifts
        // later positions. It then returns to the main timer, because the open timer no longer
        // exists.
        mDbHelper.delete(mCustomId);
        updateDrawer();
        showTimer();
    }

    @Override
    public void onSaveTimer(String savedValue) {
        // Stores mTimer, the main timer rather than any open custom timer, then rebuilds the
        // drawer so the new entry appears before Up.
        mDbHelper.insert(mTimer, savedValue);
        updateDrawer();
    }

    //check network connection
    public boolean isConnectedToNetwork(boolean makeToast){
        boolean isOnline = false;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as offline.
        if (networkInfo != null && networkInfo.isConnected()) {
            isOnline = true;
        } else {
            if(makeToast) Toast.makeText(this, "No network connection available", Toast.LENGTH_SHORT).show();
        }
        return isOnline;
    }

    @Override
    public void onLapsChanged(int value) {
        // Uses the same save-then-refresh order as onSaveClick.
        mTimer.setLaps(value);
        IntervalTimer.saveCurrent(this, mTimer);
        mTimerFragment.refresh(mTimer);
    }
}
