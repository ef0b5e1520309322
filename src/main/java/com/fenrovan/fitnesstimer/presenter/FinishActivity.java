/*
 * Shows the result screen after a workout and posts the workout to the UP service through
 * UpConnector. onCreate reads the start time, duration and intensity from the launching Intent and
 * hosts FinishDialogFragment, whose spinner callbacks update the intensity and subtype fields.
 * Tapping post checks the network, then either starts the authorization web view or sends a
 * create-workout request built from those fields. The authorization code comes back through
 * onActivityResult, and the connector reports its results through callbacks that show toasts.
 */
package com.fenrovan.fitnesstimer.presenter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovan.fitnesstimer.R;
import com.fenrovan.fitnesstimer.model.PremiumHelper;
import com.fenrovan.fitnesstimer.model.UpConnector;
import com.jawbone.upplatformsdk.utils.UpPlatformSdkConstants;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FinishActivity
        extends AppCompatActivity
    implements UpConnector.ConnectionCallback,
            FinishDialogFragment.SelectionListener {

    public static final String TAG = FinishActivity.class.toString();

    /**
     * Intent extra keys: the start time is read as an int and the duration as a long in
     * milliseconds.
     */
    public static final String START_TIME = "start_time";
    public static final String DURATION = "duration";
    public static final String INTENSITY = "intensity";

    /**
     * Request code for the authorization web view, matched again in onActivityResult.
     */
    private static final int AUTHORIZE_REQUEST_CODE = 28;

    private int mIntensity;
    /**
     * Stays 0 until FinishDialogFragment reports a subtype selection.
     */
    private int mSubtype;
    private long mDuration;
    private int mStartTime, mEndTime;
    private TextView mDurationView;

    private FinishDialogFragment mFinishDialogFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        if (intent!=null) {
            // Defaults apply when an extra is missing: start 0, one minute, intensity 3.
            mStartTime = intent.getIntExtra(START_TIME, 0);
            mDuration = intent.getLongExtra(DURATION, 60 * 1000);
            mIntensity = intent.getIntExtra(INTENSITY, 3);
            // The end time is in the start time's units, with the duration converted to seconds: a
            // 90000 ms duration adds 90, so a start of 1000 gives 1090.
            mEndTime = mStartTime + (int)(mDuration/1000);
        }

        mDurationView = findViewById(R.id.textDuration);
        if (mDurationView!=null){
            // Integer division truncates, so 90000 ms shows as 1 minute.
            long minutes = mDuration/(60*1000);
            mDurationView.setText(String.format(getString(R.string.finish_workout), minutes));
        }

        // Reuses the fragment the FragmentManager restored after a configuration change, so the
        // spinners keep their state and no duplicate fragment is added.
        mFinishDialogFragment =
                (FinishDialogFragment)getFragmentManager()
                .findFragmentByTag(FinishDialogFragment.TAG);
        if (mFinishDialogFragment==null){
            mFinishDialogFragment = new FinishDialogFragment();
        }

        FragmentTransaction tx = getFragmentManager().beginTransaction();
        tx.replace(R.id.container, mFinishDialogFragment, FinishDialogFragment.TAG)
                .commit();

    }

    /**
     * Click handler for the post button; with no network it only shows a toast.
     */
    public void onPostToJawbone(View view) {
        if (isConnectedToNetwork(true)) {
            // Without a token, authorization comes first, and the user has to tap post again
            // afterwards because onTokenReceived does nothing.
            if (!UpConnector.getInstance(this).connected()) {
                Intent i = UpConnector.getInstance(this).getIntentForWebView(FinishActivity.this);
                startActivityForResult(i, AUTHORIZE_REQUEST_CODE);
                Log.d(TAG, "started web view for authorization ");
            } else {
                // Sends the current start and end times plus whatever intensity and subtype the
                // dialog spinners last reported.
                UpConnector.Workout workout = new UpConnector.Workout(mStartTime, mEndTime);
                workout.setIntensity(mIntensity);
                workout.setSubtype(mSubtype);
                Log.d(TAG, "intensity " + mIntensity);
                Log.d(TAG, "subtype " + mSubtype);
                UpConnector.getInstance(this).makeRequest(
                        UpPlatformSdkConstants.RestApiRequestType.CREATE_WORKOUT_EVENT,
                        workout.getQueryMap(),
                        FinishActivity.this);
            }
        }
    }

    @Override
    public void onTokenReceived() {

    }

    @Override
    public void onWorkoutPosted(Response response) {
        // Connector callbacks may arrive off the main thread, so the toast is posted to the UI
        // thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FinishActivity.this, R.string.workout_posted, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onUserReceived(Response response) {

    }

    @Override
    public void onFailure(RetrofitError retrofitError) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FinishActivity.this, R.string.up_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "on activity result "+requestCode);

        // handle premium purchase result here if there is one
        if (PremiumHelper.getInstance(this).handleActivityResult(
                requestCode, resultCode, data)){

        } else if (resultCode == Activity.RESULT_OK) {

            // Reached only when PremiumHelper did not consume the result and the result is OK, so
            // a cancelled authorization is ignored.
            switch (requestCode) {
                case AUTHORIZE_REQUEST_CODE:
                    // we got an authorization code
                    String authorizationCode = data.getStringExtra("code");

                    // hand the authorization code to the connector
                    UpConnector.getInstance(this).onActivityResult(authorizationCode, this);
                    break;
            }
        }
    }

    /**
     * Checks the active network; returns false, and optionally shows a toast, when there is no
     * active network or it is not connected.
     */
    public boolean isConnectedToNetwork(boolean makeToast){
        boolean result = false;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            result = true;
        } else {
            if (makeToast)
                Toast.makeText(this, "No network connection available", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    @Override
    public void onIntensitySelected(int newIntensity) {
        // Listener calls from FinishDialogFragment keep these fields in step with its spinners.
        mIntensity = newIntensity;
    }

    @Override
    public void onSubtypeSelected(int newSubtype) {
        mSubtype = newSubtype;
    }
}
