/*
 * Shows two number pickers, minutes 0 to 99 and seconds 0 to 59, preset from the duration given to
 * setMillis. On Save it turns them back into milliseconds and passes them to the host activity
 * through InteractionListener, together with the value given to setType. onCreateDialog reads both
 * fields, so both setters must be called before the dialog is shown.
 */
package com.fenrovan.fitnesstimer.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.fenrovan.fitnesstimer.R;

/**
 * Lets the user set a duration in minutes and seconds; Save hands the type and the new duration to
 * the host activity.
 */
public class EditDurationDialog extends DialogFragment {
    public static final String TAG = EditDurationDialog.class.toString();

    private long mMillis;
    private int mType;

    public void setMillis(long millis) {
        mMillis = millis;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker minutes = new NumberPicker(getActivity());
        minutes.setMaxValue(99);
        // Whole minutes, with any remainder dropped; 90000 ms gives 1.
        minutes.setValue((int) (mMillis / 60000));
        final NumberPicker seconds = new NumberPicker(getActivity());
        seconds.setMaxValue(59);
        // Seconds left over after the whole minutes, truncated; 90500 ms gives 90 s, and 90 % 60
        // is 30.
        seconds.setValue((int) (mMillis / 1000 % 60));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        layout.addView(minutes);
        layout.addView(seconds);

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The int sum is at most 99 * 60 + 59 = 5999, and the long factor keeps
                        // the product in long; 2 min 5 s gives 125 * 1000 = 125000 ms.
                        long millis = (minutes.getValue() * 60 + seconds.getValue()) * 1000L;
                        ((InteractionListener) getActivity()).onSaveClick(mType, millis);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The host activity must implement this, or the cast in the Save handler throws
     * ClassCastException; requestCode receives mType.
     */
    public interface InteractionListener {
        void onSaveClick(int requestCode, long millis);
    }
}
