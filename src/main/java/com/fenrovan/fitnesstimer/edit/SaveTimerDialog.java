/*
 * Shows a single text field with a label hint. On Save it passes the field's text, which may be
 * empty, to the host activity through OnFragmentInteractionListener. Cancel closes the dialog
 * without any call.
 */
package com.fenrovan.fitnesstimer.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.fenrovan.fitnesstimer.R;

/**
 * Asks for a label under which the host activity saves the current timer.
 */
public class SaveTimerDialog extends DialogFragment {
    public static final String TAG = SaveTimerDialog.class.toString();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText label = new EditText(getActivity());
        label.setHint(R.string.label);

        return new AlertDialog.Builder(getActivity())
                .setView(label)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnFragmentInteractionListener) getActivity())
                                .onSaveTimer(label.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The host activity must implement this, or the cast in the Save handler throws
     * ClassCastException.
     */
    public interface OnFragmentInteractionListener {
        void onSaveTimer(String savedValue);
    }
}
