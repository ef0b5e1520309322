/*
 * Shows one number picker limited to 1 to 99 laps, preset from setValue, and on Save passes the
 * picked count to the host activity through InteractionListener. onCreateDialog reads the field
 * once, so setValue must come before the dialog is created.
 */
package com.fenrovan.fitnesstimer.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import com.fenrovan.fitnesstimer.R;

/**
 * Lets the user set the number of laps; Save hands it to the host activity.
 */
public class EditLapsDialog extends DialogFragment {
    public static final String TAG = EditLapsDialog.class.toString();

    private int mValue;

    public void setValue(int value) {
        mValue = value;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker laps = new NumberPicker(getActivity());
        // A minimum of 1 means the user can't pick zero laps.
        laps.setMinValue(1);
        laps.setMaxValue(99);
        laps.setValue(mValue);

        return new AlertDialog.Builder(getActivity())
                .setView(laps)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((InteractionListener) getActivity()).onLapsChanged(laps.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The host activity must implement this, since the Save handler casts getActivity() to it.
     */
    public interface InteractionListener {
        void onLapsChanged(int value);
    }
}
