/*
 * Shows and controls one interval timer whose countdown runs in TimerService. Button taps go out
 * as broadcasts or as service start and stop intents, and the service's broadcasts come back
 * through broadcastReceiver, which re-posts them as Handler messages so all view changes happen on
 * the main thread. Each broadcast carries an IntervalTimer.Status that is cached in mStatus. That
 * status drives updateScreen, which writes the digits, lap count and phase highlight, and
 * updateAnimation, which pauses, resumes or drops an ObjectAnimator that drains the progress bar
 * during work phases. The receiver is registered in onResume and removed in onStop, and the host
 * activity must implement OnFragmentInteractionListener to hear about deletion and workout
 * completion.
 */
package com.fenrovan.fitnesstimer.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrovan.fitnesstimer.R;
import com.fenrovan.fitnesstimer.model.IntervalTimer;
import com.fenrovan.fitnesstimer.model.Timer;
import com.fenrovan.fitnesstimer.model.TimerService;
import com.fenrovan.fitnesstimer.view.MyProgress;

public class TimerFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = TimerFragment.class.toString();
    /**
     * Pads seconds to two digits, so 5 seconds shows as "05"; minutes are printed without padding.
     */
    private static final String FORMAT = "%02d";
    /**
     * Full scale of the progress bar: it starts at MAX, is refilled to MAX on reset or in the NEW
     * state, and the animator drains it to 0.
     */
    private static final int MAX = 10000;

    /**
     * Message codes for mHandler; broadcastReceiver maps each service action to one of these.
     */
    public static final int MSG_START_TIMER = 0;
    public static final int MSG_STOP_TIMER = 1;
    public static final int MSG_UPDATE_TIMER = 2;
    public static final int MSG_RESET_TIMER = 3;
    public static final int MSG_RESUME_TIMER = 4;
    public static final int MSG_FINISH = 5;

    /**
     * When true, setCustom and enableButtons keep the work, rest, lap and timer views from taking
     * clicks, and onResume keeps the timer given by setTimer instead of loading the current one.
     */
    private boolean mIsCustomTimer = false;

    static float ALPHA_DISABLED = 0.3f;
    static float ALPHA_ENABLED = 1.0f;

    private OnFragmentInteractionListener mListener;

    private TextView mTextMinutes;
    private TextView mTextMinutes2;
    private TextView mTextSeconds;
    private TextView mTextSeconds2;
    private TextView mTextLaps;
    private FloatingActionButton mButtonPlayPause;
    private ImageButton mButtonReset;

    private View mTimerView;

    private ImageButton mButtonDelete;
    private ImageButton mButtonAdd;

    private MyProgress mProgressBar;

    private View mWorkTime;
    private View mRestTime;

    private View mWorkLayout;
    private View mRestLayout;

    private ObjectAnimator mAnimation;

    private IntervalTimer mTimer;
    /**
     * Status from the last broadcast or checkStatus call; null means getTimerStatus will ask
     * mTimer again.
     */
    private IntervalTimer.Status mStatus;

    /**
     * True while a paused workout makes the work and rest views blink; mBlinkChain numbers the
     * blink chains so only the newest one acts.
     */
    private boolean mBlinking;
    private int mBlinkChain;
    /**
     * Keeps registerReceiver from registering twice; onStop clears it.
     */
    private boolean mReceiverRegistered;

    /**
     * Play offset in ms, saved when the progress animator is paused, so a later restart can seek
     * back to it.
     */
    private long mCurrentPlayTime;
    /**
     * Set between onResume and onPause; updateScreen writes to the views only while it is true.
     */
    private boolean mResumed;

    /**
     * Fade-out listener for performDeleteAnimation; once the fade ends, the host is told to delete
     * the timer.
     */
    Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mListener.onDeleteTimer();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public static TimerFragment newInstance() {
        TimerFragment fragment = new TimerFragment();
        return fragment;
    }

    /**
     * Replaces the cached status that getTimerStatus returns, without asking the timer.
     */
    public void setStatus(IntervalTimer.Status status) {
        mStatus = status;
    }

    /**
     * Clears the cached status so that the next getTimerStatus reads it from the new timer.
     */
    public void setTimer(IntervalTimer timer) {
        mTimer = timer;
        mStatus = null;
    }

    public void setIsCustomTimer(boolean isCustomTimer) {
        mIsCustomTimer = isCustomTimer;
    }

    public TimerFragment() {
        // Required empty public constructor
    }

    /**
     * Built with no looper argument, so it runs on the looper of the thread that creates the
     * fragment, normally the main thread; broadcastReceiver posts here so that view updates stay
     * on that thread.
     */
    private Handler mHandler = new Handler() {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            IntervalTimer.Status status = null;
            // Message.getData never returns null: a message sent with sendEmptyMessage carries an
            // empty bundle, so status stays null for it.
            final Bundle bundle = msg.getData();
            if (bundle != null)
                status = (IntervalTimer.Status) bundle.getSerializable("status");

            switch (msg.what) {
                case MSG_START_TIMER:
                    disableButtons();
                    mButtonPlayPause.setImageResource(R.drawable.ic_pause_white_48dp);
                    // With a single value, the animator runs the progress property from its
                    // current value down to 0. It is built but not started here; resumeAnimation
                    // starts it when an update reports the work phase.
                    mAnimation = ObjectAnimator.ofInt(mProgressBar, "progress", 0);
                    // The duration covers only work time across all laps, since the animator is
                    // paused during rest; for example, getWork() of 30000 and 8 laps give 240000
                    // ms.
                    mAnimation.setDuration(mTimer.getWork() * mTimer.getLaps());
                    mAnimation.setInterpolator(new LinearInterpolator());
                    break;
                // Falls through, so stopping the service also runs the stop handling below. The
                // delayed MSG_FINISH is sent empty, so its status is null and only the service
                // stop happens.
                case MSG_FINISH:
                    stopService();
                case MSG_STOP_TIMER:
                    if (status != null) {
                        mButtonReset.setEnabled(true);
                        mButtonReset.setAlpha(ALPHA_ENABLED);
                        mButtonPlayPause.setImageResource(R.drawable.ic_play_white_48dp);
                        updateScreen(status);
                        updateAnimation(status);

                    }
                    break;
                case MSG_UPDATE_TIMER:
                    if (status != null) {
                        if (status.state == Timer.State.PLAYING || status.state == Timer.State.STARTED) {
                            updateScreen(status);
                            updateAnimation(status);
                        } else if (status.state == Timer.State.FINISHED) {
                            mHandler.removeMessages(MSG_UPDATE_TIMER);
                            resetTimer();
                            mHandler.sendEmptyMessageDelayed(MSG_FINISH, 5000);
                            if (mListener != null)
                                mListener.onWorkoutFinished(mTimer, status);
                        }
                    }
                    break;
                // Restores the idle look: both phase layouts at full alpha, editing enabled and
                // the play icon shown. The animator is dropped with its saved offset, the cached
                // status is cleared and the bar is refilled before the new status is drawn.
                case MSG_RESET_TIMER:
                    if (status != null) {
                        mRestLayout.setAlpha(ALPHA_ENABLED);
                        mWorkLayout.setAlpha(ALPHA_ENABLED);
                        enableButtons();
                        mButtonPlayPause.setImageResource(R.drawable.ic_play_white_48dp);
                        if (mAnimation != null && mAnimation.isRunning())
                            mAnimation.cancel();
                        mAnimation = null;
                        mCurrentPlayTime = 0;
                        mStatus = null;
                        mProgressBar.setProgress(MAX);
                        updateScreen(status);
                        updateAnimation(status);

                    }
                    break;
                // Shows the running state again and syncs the animator with the cached status.
                case MSG_RESUME_TIMER:
                    mButtonPlayPause.setImageResource(R.drawable.ic_pause_white_48dp);
                    disableButtons();
                    mHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
                    updateAnimation(getTimerStatus());
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer, null);
        mTimerView = view.findViewById(R.id.timer);
        mWorkLayout = view.findViewById(R.id.workLayout);
        mRestLayout = view.findViewById(R.id.restLayout);
        mWorkTime = view.findViewById(R.id.workTime);
        mRestTime = view.findViewById(R.id.restTime);
        mTextMinutes = view.findViewById(R.id.minutes);
        mTextMinutes2 = view.findViewById(R.id.minutes2);
        mTextSeconds = view.findViewById(R.id.seconds);
        mTextSeconds2 = view.findViewById(R.id.seconds2);
        mTextLaps = view.findViewById(R.id.laps);
        mButtonPlayPause = view.findViewById(R.id.buttonPlay);
        mButtonPlayPause.setOnClickListener(this);
        mButtonReset = view.findViewById(R.id.buttonReset);
        mButtonReset.setOnClickListener(this);
        mButtonDelete = view.findViewById(R.id.buttonDelete);
        mButtonDelete.setOnClickListener(this);
        mButtonAdd = view.findViewById(R.id.buttonAdd);
        mProgressBar = view.findViewById(R.id.progressBar);
        mProgressBar.setMaxProgress(MAX);
        mProgressBar.setProgress(MAX);
        // Custom mode is applied after every view is found, since setCustom touches them.
        if (mIsCustomTimer)
            setCustom();
        return view;
    }

    private void disableButtons() {
        mButtonDelete.setEnabled(false);
        mButtonDelete.setAlpha(ALPHA_DISABLED);
        mButtonAdd.setEnabled(false);
        mButtonAdd.setAlpha(ALPHA_DISABLED);
        mButtonReset.setEnabled(false);
        mButtonReset.setAlpha(ALPHA_DISABLED);
        mRestTime.setClickable(false);
        mWorkTime.setClickable(false);
        mTextLaps.setClickable(false);
        mTimerView.setClickable(false);
    }

    private void enableButtons() {
        mButtonDelete.setEnabled(true);
        mButtonDelete.setAlpha(ALPHA_ENABLED);
        mButtonAdd.setEnabled(true);
        mButtonAdd.setAlpha(ALPHA_ENABLED);
        mButtonReset.setEnabled(true);
        mButtonReset.setAlpha(ALPHA_ENABLED);
        // Custom timers keep their time and lap views non-clickable, matching setCustom.
        if (!mIsCustomTimer) {
            mRestTime.setClickable(true);
            mWorkTime.setClickable(true);
            mTextLaps.setClickable(true);
            mTimerView.setClickable(true);
        }
    }

    /**
     * A custom timer can be deleted but not added, and its times cannot be edited by tapping.
     */
    private void setCustom() {
        mButtonDelete.setVisibility(View.VISIBLE);
        mButtonAdd.setVisibility(View.GONE);
        mWorkTime.setClickable(false);
        mRestTime.setClickable(false);
        mTextLaps.setClickable(false);
        mTimerView.setClickable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        // A non-custom fragment reloads the current timer on each resume; a custom one keeps its
        // own unless none was set.
        if (!mIsCustomTimer || mTimer == null)
            mTimer = IntervalTimer.getCurrent(getActivity());
        // The registered flag makes repeated onResume calls harmless here.
        registerReceiver(getActivity());
        updateScreen(getTimerStatus());
        updateAnimation(getTimerStatus());
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
    }

    /**
     * Swaps in a new timer, stops any running service and redraws from the new timer's status.
     */
    public void refresh(IntervalTimer timer) {
        setTimer(timer);
        stopService();
        updateScreen(getTimerStatus());
    }

    /**
     * Both attach overloads do the same cast, so the listener is set whichever one the platform
     * calls; a host that does not implement the interface fails here with a message naming it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The timer is asked only when nothing is cached, which requires mTimer to be set, as onResume
     * ensures.
     */
    private IntervalTimer.Status getTimerStatus() {
        if (mStatus == null)
            mStatus = mTimer.checkStatus();
        return mStatus;
    }

    /**
     * resetTimer, playTimer and pauseTimer send commands to the service as broadcasts with the
     * MY_ACTION_FROM_ACTIVITY action; they differ only in the TIMER_STATE extra.
     */
    private void resetTimer() {
        Intent intent = new Intent();
        intent.setAction(TimerService.MY_ACTION_FROM_ACTIVITY);
        intent.putExtra(TimerService.TIMER_STATE, TimerService.TIMER_RESET);
        getActivity().sendBroadcast(intent);
    }

    private void playTimer() {
        Intent intent = new Intent();
        intent.setAction(TimerService.MY_ACTION_FROM_ACTIVITY);
        intent.putExtra(TimerService.TIMER_STATE, TimerService.TIMER_PLAY);
        getActivity().sendBroadcast(intent);
    }

    private void pauseTimer() {
        Intent intent = new Intent();
        intent.setAction(TimerService.MY_ACTION_FROM_ACTIVITY);
        intent.putExtra(TimerService.TIMER_STATE, TimerService.TIMER_PAUSE);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Pausing lets the screen sleep again. Blinking starts only when a playing workout is paused
     * and no chain is active; raising mBlinkChain makes any older chain stop at its next step.
     */
    private void setPaused(Timer.State state) {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (state == Timer.State.PLAYING && !mBlinking) {
            mBlinking = true;
            blink(++mBlinkChain);
        }
        pauseTimer();
    }

    /**
     * Each call waits one second on a new thread, then toggles the work and rest views on the main
     * thread and schedules the next call. Clearing mBlinking ends the chain, and its last step
     * leaves both views visible; a chain that a newer one replaced stops without touching them.
     */
    private void blink(final int chain) {
        // Created on the calling main thread, so the posted toggle runs there even though the wait
        // happens on a worker thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (chain != mBlinkChain)
                            return;
                        if (mWorkTime.getVisibility() == View.VISIBLE && mBlinking) {
                            mWorkTime.setVisibility(View.INVISIBLE);
                            mRestTime.setVisibility(View.INVISIBLE);
                            blink(chain);
                        } else {
                            mWorkTime.setVisibility(View.VISIBLE);
                            mRestTime.setVisibility(View.VISIBLE);
                            if (mBlinking)
                                blink(chain);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Ends blinking, lets the screen sleep and asks the service to reset; the view changes follow
     * when RESET_ACTION comes back.
     */
    private void reset() {
        mBlinking = false;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resetTimer();
    }

    /**
     * Keeps the screen on while running. A NEW timer has no service yet, so the service is started
     * with the timer; otherwise a play broadcast resumes it.
     */
    private void setPlaying(Timer.State state) {
        mBlinking = false;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (state == Timer.State.NEW)
            startService();
        else
            playTimer();
    }

    /**
     * Example: work 1 min 5 s, rest 0 min 20 s, lap 3 of 8 shows "1", "05", "0", "20" and "3/8".
     * While playing, the layout of the inactive phase is dimmed to ALPHA_DISABLED.
     */
    private void updateScreen(IntervalTimer.Status status) {
        if (mResumed) {
            mTextMinutes.setText(Integer.valueOf(status.work.minutes).toString());
            mTextMinutes2.setText(Integer.valueOf(status.rest.minutes).toString());
            mTextSeconds.setText(String.format(FORMAT, status.work.seconds));
            mTextSeconds2.setText(String.format(FORMAT, status.rest.seconds));
            mTextLaps.setText(status.currentLap + "/" + mTimer.getLaps());
            if (status.state == Timer.State.PLAYING) {
                if (status.phase == IntervalTimer.Phase.WORK) {
                    mRestLayout.setAlpha(ALPHA_DISABLED);
                    mWorkLayout.setAlpha(ALPHA_ENABLED);
                } else if (status.phase == IntervalTimer.Phase.REST) {
                    mRestLayout.setAlpha(ALPHA_ENABLED);
                    mWorkLayout.setAlpha(ALPHA_DISABLED);
                }
            }
        }
    }

    /**
     * Does nothing until MSG_START_TIMER has built the animator. The bar drains only in the work
     * phase: rest and pause save the offset and stop it, work resumes it, finish discards it, and
     * NEW refills the bar.
     */
    private void updateAnimation(IntervalTimer.Status status) {
        if (mAnimation != null) {
            if (status.state == Timer.State.PLAYING) {
                if (status.phase == IntervalTimer.Phase.REST) {
                    pauseAnimation();
                } else if (status.phase == IntervalTimer.Phase.WORK) {
                    resumeAnimation();
                }
            } else if (status.state == Timer.State.PAUSED) {
                pauseAnimation();
            } else if (status.state == Timer.State.FINISHED) {
                mAnimation.cancel();
                mCurrentPlayTime = 0;
                mAnimation = null;
            } else if (status.state == Timer.State.NEW) {
                mProgressBar.setProgress(MAX);
            }
        }
    }

    /**
     * Starting begins at play time 0, so the saved offset is applied after start; the isRunning
     * check keeps repeated work updates from restarting it.
     */
    private void resumeAnimation() {
        if (!mAnimation.isRunning()) {
            mAnimation.start();
            mAnimation.setCurrentPlayTime(mCurrentPlayTime);
        }
    }

    /**
     * The offset is read before cancel, since cancel ends the run.
     */
    private void pauseAnimation() {
        if (mAnimation.isRunning()) {
            mCurrentPlayTime = mAnimation.getCurrentPlayTime();
            mAnimation.cancel();
        }
    }

    /**
     * On the play/pause button, PLAYING pauses, STARTED resets and any other state plays; the
     * reset button resets, and the delete button fades the timer out.
     */
    @Override
    public void onClick(View v) {
        IntervalTimer.Status status = getTimerStatus();
        if (v == mButtonPlayPause) {
            if (status.state == Timer.State.PLAYING)
                setPaused(status.state);
            else if (status.state == Timer.State.STARTED)
                reset();
            else
                setPlaying(status.state);
        }
        if (v == mButtonReset)
            reset();
        if (v == mButtonDelete)
            performDeleteAnimation();
    }

    /**
     * Passes mTimer as the TIMER extra; the service then reports back through the broadcasts
     * listed in registerReceiver.
     */
    public void startService() {
        Intent intent = new Intent(getActivity(), TimerService.class);
        intent.putExtra(TimerService.TIMER, mTimer);
        getActivity().startService(intent);
    }

    /**
     * Public so the host can register early; later calls are ignored until onStop unregisters.
     */
    public void registerReceiver(Activity activity) {
        if (mReceiverRegistered)
            return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(TimerService.UPDATE_ACTION);
        filter.addAction(TimerService.RESET_ACTION);
        filter.addAction(TimerService.RESUME_ACTION);
        filter.addAction(TimerService.START_ACTION);
        filter.addAction(TimerService.STOP_ACTION);
        activity.registerReceiver(broadcastReceiver, filter);
        mReceiverRegistered = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver is registered once, in onResume or by the activity, and removed in onStop.
        getActivity().unregisterReceiver(broadcastReceiver);
        mReceiverRegistered = false;
    }

    /**
     * Skipped when detached, since the intent needs the activity as its context.
     */
    public void stopService() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), TimerService.class);
            getActivity().stopService(intent);
        }
    }

    /**
     * Only caches the status and re-posts it with the matching message code, so all handling goes
     * through mHandler in one place.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast overwrites the cache, even with null.
            mStatus = (IntervalTimer.Status) intent.getSerializableExtra("status");
            if (mStatus == null)
                Log.i(TAG, "status is null");
            Message msg = new Message();
            switch (intent.getAction()) {
                case TimerService.UPDATE_ACTION:
                    msg.what = MSG_UPDATE_TIMER;
                    break;
                case TimerService.START_ACTION:
                    msg.what = MSG_START_TIMER;
                    break;
                case TimerService.STOP_ACTION:
                    msg.what = MSG_STOP_TIMER;
                    break;
                case TimerService.RESUME_ACTION:
                    msg.what = MSG_RESUME_TIMER;
                    break;
                case TimerService.RESET_ACTION:
                    msg.what = MSG_RESET_TIMER;
                    break;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("status", mStatus);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    };

    /**
     * The same fade runs on the timer, the lap text and the delete button; its listener tells the
     * host to delete once it ends.
     */
    public void performDeleteAnimation() {
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(mAnimationListener);

        mTimerView.startAnimation(fadeOut);
        mTextLaps.startAnimation(fadeOut);
        mButtonDelete.startAnimation(fadeOut);
    }

    /**
     * Implemented by the host activity, which onAttach checks.
     */
    public interface OnFragmentInteractionListener {
        void onDeleteTimer();
        void onWorkoutFinished(IntervalTimer timer, IntervalTimer.Status status);
    }

}
