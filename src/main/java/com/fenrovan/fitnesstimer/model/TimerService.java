/*
 * Runs an interval timer in a started foreground service and reports its status to the activity by
 * broadcast. onStartCommand takes the timer from the start intent, gives it the shared SoundPlayer
 * and registers a receiver for commands from the activity. It then starts a 100 ms loop that
 * broadcasts an update with the timer's status on each tick while mRunning is true. The receiver
 * handles play, pause and reset commands, and reset stops the service. All broadcasts reuse
 * mIntent, overwriting its action and its "status" extra each time.
 */
package com.fenrovan.fitnesstimer.model;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.fenrovan.fitnesstimer.R;
import com.fenrovan.fitnesstimer.presenter.MainActivity;

public class TimerService extends Service {

    public static final String RESUME_ACTION = "com.fenrovan.fitnesstimer.RESUME_ACTION";
    /**
     * The activity sends these values in the TIMER_STATE extra. Any other value, including the
     * default 0 when the extra is missing, is ignored by the receiver.
     */
    public static final int TIMER_RESET = 1;
    public static final int TIMER_PLAY = 2;
    public static final int TIMER_PAUSE = 3;

    public static final String STOP_ACTION = "com.fenrovan.fitnesstimer.STOP_ACTION";
    public static final String RESET_ACTION = "com.fenrovan.fitnesstimer.RESET_ACTION";
    public static final String MY_ACTION_FROM_ACTIVITY = "com.fenrovan.fitnesstimer.MY_ACTION_FROM_ACTIVITY";
    public static final String UPDATE_ACTION = "com.fenrovan.fitnesstimer.UPDATE_ACTION";
    public static final String START_ACTION = "com.fenrovan.fitnesstimer.START_ACTION";
    public static final String BROADCAST_ACTION = "com.fenrovan.fitnesstimer.presenter.MainActivity";
    public static final String TAG = TimerService.class.toString();
    public static final String TIMER = "com.fenrovan.fitnesstimer.TIMER";
    public static final String TIMER_STATE = "timer_state";

    private static final int NOTIFICATION_ID = 1111;

    private boolean mRunning;
    private Intent mIntent;

    /**
     * Static, so it is shared by every instance; onCreate replaces it and onDestroy releases it.
     */
    private static SoundPlayer mSoundPlayer;
    private CounterServiceReceiver mServiceReceiver;

    private IntervalTimer timer;

    /**
     * Created without a Looper, so its callbacks run on the thread that builds the service.
     */
    private Handler handler = new Handler();

    /**
     * Clearing mRunning ends the loop: the next tick skips the work and does not repost itself, so
     * no removeCallbacks call is needed to stop it.
     */
    private Runnable playTimer = new Runnable() {
        public void run() {
            if (mRunning) {
                play();
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents
        // and broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mIntent = new Intent(BROADCAST_ACTION);
        mServiceReceiver = new CounterServiceReceiver();

        mSoundPlayer = new SoundPlayer(
                MediaPlayer.create(getApplicationContext(), R.raw.beep),
                MediaPlayer.create(getApplicationContext(), R.raw.clong));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = START_STICKY;
        if (intent != null) {
            // A start intent that is null or carries no timer keeps the timer this instance
            // already holds.
            IntervalTimer parsedTimer = intent.getParcelableExtra(TIMER);
            if (parsedTimer != null) {
                timer = parsedTimer;
            }
        }
        if (timer == null) {
            // With no timer there is nothing to run, so the service does not ask for START_STICKY
            // restarts.
            result = 0;
        } else {
            Log.i("CounterService ", "onStartCommand laps " + timer.getLaps());
            timer.setSoundPlayer(mSoundPlayer);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(MY_ACTION_FROM_ACTIVITY);
            registerReceiver(mServiceReceiver, intentFilter);
            mRunning = true;

            // Status is taken before play(), so its state tells a fresh start (NEW) apart from a
            // resume.
            IntervalTimer.Status status = timer.checkStatus();
            if (status.state == Timer.State.NEW) {
                mIntent.setAction(START_ACTION);
                Log.i("CounterService ", "send broadcast start");
            }
            else {
                mIntent.setAction(RESUME_ACTION);
                Log.i("CounterService ", "send broadcast resume");
            }
            mIntent.putExtra("status", status);
            sendBroadcast(mIntent);

            timer.play();
            // Removing the callback first keeps a repeated start from running two update loops.
            // The first update comes after one second.
            handler.removeCallbacks(playTimer);
            handler.postDelayed(playTimer, 1000);

            showForegroundNotification("Timer is running");
        }
        return result;
    }

    private void play() {
        IntervalTimer.Status status = timer.checkStatus();
        mIntent.setAction(UPDATE_ACTION);
        mIntent.putExtra("status", status);
        sendBroadcast(mIntent);
    }

    @Override
    public void onDestroy() {
        // remove callbacks that have been registered for posting
        handler.removeCallbacks(playTimer);

        // unregister receiver that listen for our custom intent; it is registered only once a
        // timer has been started
        if (timer != null)
            unregisterReceiver(mServiceReceiver);

        // release resources in sound player
        mSoundPlayer.release();

        // continue on to destroy service
        super.onDestroy();
    }

    private void showForegroundNotification(String contentText) {
        // Create intent that will bring our app to the front, as if it was tapped in the app
        // launcher
        Intent showTaskIntent = new Intent(getApplicationContext(), MainActivity.class);
        showTaskIntent.setAction(Intent.ACTION_MAIN);
        showTaskIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        showTaskIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                showTaskIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_av_timer_white_48dp)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .build();
        // Puts the service in the foreground under a fixed id, so each later call replaces the
        // same notification.
        startForeground(NOTIFICATION_ID, notification);
    }

    public class CounterServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i(TAG, "broadcast from activity received");

            int hostCmd = intent.getIntExtra(TIMER_STATE, 0);
            // Read before the command changes the timer, so each branch below decides on the state
            // as it was before.
            Timer.State state = timer.getState();

            if (hostCmd == TIMER_PAUSE) {
                timer.pause();
                mRunning = false;
                IntervalTimer.Status status = timer.checkStatus();
                // Pausing a timer that is still in STARTED is reported to the activity as a reset
                // rather than a stop.
                if (state == Timer.State.STARTED) {
                    mIntent.setAction(RESET_ACTION);
                    mIntent.putExtra("status", status);
                    Log.i(TAG, "send broadcast reset");
                    sendBroadcast(mIntent);
                } else {
                    mIntent.setAction(STOP_ACTION);
                    mIntent.putExtra("status", status);
                    Log.i(TAG, "send broadcast stop");
                    sendBroadcast(mIntent);
                }
            }

            if (hostCmd == TIMER_RESET) {
                mRunning = false;
                timer.reset();
                IntervalTimer.Status status = timer.checkStatus();
                mIntent.setAction(RESET_ACTION);
                mIntent.putExtra("status", status);
                Log.i("CounterService ", "send broadcast reset");
                sendBroadcast(mIntent);
                // Reset ends the service, which leads to onDestroy releasing the sounds.
                stopSelf();
            }

            if (hostCmd == TIMER_PLAY) {
                mRunning = true;
                IntervalTimer.Status status = timer.checkStatus();
                if (state == Timer.State.NEW) {
                    mIntent.setAction(START_ACTION);
                    mIntent.putExtra("status", status);
                    Log.i("CounterService ", "send broadcast start");
                    sendBroadcast(mIntent);
                } else {
                    mIntent.setAction(RESUME_ACTION);
                    mIntent.putExtra("status", status);
                    Log.i("CounterService ", "send broadcast resume");
                    sendBroadcast(mIntent);
                }
                timer.play();
                handler.removeCallbacks(playTimer);
                // After a resume the first tick comes after 100 ms, not after the one-second delay
                // used in onStartCommand.
                handler.postDelayed(playTimer, 100);
            }
        }
    }
}
