package com.fenrovan.fitnesstimer.edit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fenrovan.fitnesstimer.R;
import com.fenrovan.fitnesstimer.model.IntervalTimer;
import com.fenrovan.fitnesstimer.model.NumberTextWatcher;
import com.fenrovan.fitnesstimer.model.TimeSpan;
import com.fenrovan.fitnesstimer.model.Timer;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link EditTimerFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link EditTimerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditTimerFragment extends Fragment implements View.OnClickListener{
    /**
     * Log tag; the text differs from the class name.
     */
    static String TAG = "EditIntervalFragment";

    private OnFragmentInteractionListener mListener;

    private EditText work;
    private NumberTextWatcher workText;
    private EditText pause;
    private NumberTextWatcher pauseText;
    private EditText rounds;
    private ImageButton buttonOk;
    private ImageButton buttonClose;
    private IntervalTimer timer;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment EditTimerFragment.
     */
    public static EditTimerFragment newInstance() {
        EditTimerFragment fragment = new EditTimerFragment();
        return fragment;
    }

    public EditTimerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_interval, null);

        work = view.findViewById(R.id.workTimeSpan);
        // Each watcher keeps the parsed time of its field; its millis are read on OK, not the raw
        // text.
        workText = new NumberTextWatcher(work);

        work.addTextChangedListener(workText);

        pause = view.findViewById(R.id.pauseTimeSpan);
        pauseText = new NumberTextWatcher(pause);
        pause.addTextChangedListener(pauseText);

        rounds = view.findViewById(R.id.noRounds);

        buttonOk = view.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);

        buttonClose = view.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Values are reloaded from preferences on every resume, so unsaved edits are replaced by
        // the stored ones.
        timer = IntervalTimer.getCurrent(getActivity());
        work.setText(Timer.format(new TimeSpan(timer.getWork())));
        pause.setText(Timer.format(new TimeSpan(timer.getRest())));
        rounds.setText(Long.toString(timer.getLaps()));
    }

    public void onOkButtonPressed() {
        timer.setWork(workText.getMillis());
        timer.setRest(pauseText.getMillis());
        // Empty or non-numeric text in the rounds field keeps the laps loaded in onResume.
        try {
            timer.setLaps(Integer.valueOf(rounds.getText().toString()));
        } catch (NumberFormatException e) {
        }

        // Saved to preferences before the listener is told, so the listener reads the new values.
        IntervalTimer.saveCurrent(getActivity(), timer);
        if (mListener != null) {
            mListener.onFragmentInteraction(timer);
        }
    }

    /**
     * Close hands back the timer loaded in onResume, without the edits in the fields.
     */
    public void onCloseButtonPressed() {
        if (mListener != null) {
            mListener.onFragmentInteraction(timer);
        }
    }

    /**
     * Both onAttach overloads set the listener, so it is set whether the platform calls the
     * Context or the Activity form.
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
        // Cleared on detach so button presses after detach send nothing.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v == buttonOk) {
            onOkButtonPressed();
        }
        if (v == buttonClose) {
            onCloseButtonPressed();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(IntervalTimer timer);
    }
}
