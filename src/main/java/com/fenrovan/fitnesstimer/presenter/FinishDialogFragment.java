/*
 * Lets the user choose a workout intensity and subtype with two spinners, remembers the choices in
 * private SharedPreferences, and reports each change to the host activity. On attach it loads the
 * saved defaults and casts the activity to SelectionListener. onCreateView then builds the
 * spinners and selects those defaults. Every spinner selection updates the fields, notifies the
 * listener and writes both values back, so the next screen starts from the last choice.
 */
package com.fenrovan.fitnesstimer.presenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenrovan.fitnesstimer.R;

import java.util.ArrayList;

public class FinishDialogFragment
        extends Fragment
    implements AdapterView.OnItemSelectedListener {

    public static final String TAG = FinishDialogFragment.class.toString();
    /**
     * Name of the SharedPreferences file that holds the saved intensity and subtype.
     */
    static String PREFERENCE_NAME = "UpDefaults";

    public interface SelectionListener {

        void onIntensitySelected(int newIntensity);
        void onSubtypeSelected(int newSubtype);
    }

    private SelectionListener mListener;

    private Spinner mSpinnerIntensity;
    private Spinner mSpinnerSubtype;
    private int mIntensity;
    /**
     * Holds a subtype id from workout_subtype_array, not a spinner position.
     */
    private Integer mSubtype;
    /**
     * Subtype ids by spinner position; this relies on workout_type_array listing its labels in the
     * same order.
     */
    private ArrayList<Integer> mSubtypeArray;

    public FinishDialogFragment() {
        // Required empty public constructor
    }

    public void setSubtype(int subtype){
        mSubtype = subtype;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finish_dialog, null);

        mSubtypeArray = new ArrayList<Integer>();
        // subtype ids, indexed by the position in the subtype spinner
        int[] subtypeArray = getActivity().getResources().getIntArray(R.array.workout_subtype_array);
        for (int i=0; i<subtypeArray.length; i++){
            mSubtypeArray.add(subtypeArray[i]);
        }

        // Intensity spinner
        mSpinnerIntensity = view.findViewById(R.id.spinnerIntensity);
        ArrayAdapter<CharSequence> adapterIntensity = ArrayAdapter.createFromResource(getActivity(),
                R.array.workout_intensity_array, android.R.layout.simple_spinner_item);
        adapterIntensity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerIntensity.setAdapter(adapterIntensity);
        mSpinnerIntensity.setOnItemSelectedListener(this);
        // Intensity is 1-based while spinner positions start at 0, so a stored 3 selects position
        // 2.
        mSpinnerIntensity.setSelection(mIntensity-1);

        // Subtype spinner
        mSpinnerSubtype = view.findViewById(R.id.spinnerSubtype);
        ArrayAdapter<CharSequence> adapterSubtype = ArrayAdapter.createFromResource(getActivity(),
                R.array.workout_type_array, android.R.layout.simple_spinner_item);
        adapterSubtype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSubtype.setAdapter(adapterSubtype);
        mSpinnerSubtype.setOnItemSelectedListener(this);
        // Maps the stored id back to its position; for example, id 1 selects whichever position
        // holds 1 in the id list.
        int spinnerIndex = mSubtypeArray.indexOf(mSubtype);
        mSpinnerSubtype.setSelection(spinnerIndex);
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        // The cast below throws ClassCastException if the host activity does not implement
        // SelectionListener.
        super.onAttach(context);

        // readDefault runs before onCreateView, so the spinners open on the saved values.
        readDefault(context);

        // make sure the activity implements the fragment's interface
        mListener = (SelectionListener) getActivity();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Older platforms call only this overload, so it repeats the same setup.
        readDefault(activity);

        // make sure the activity implements the fragment's interface
        mListener = (SelectionListener)activity;
    }

    public void setIntensity(int newIntensity){
        mIntensity = newIntensity;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Positions map to values: intensity position 0 becomes 1, and subtype position p becomes
        // the id at index p.
        if (parent==mSpinnerIntensity){
            setIntensity(pos+1);
            mListener.onIntensitySelected(pos+1);
        }
        if (parent==mSpinnerSubtype){
            setSubtype(mSubtypeArray.get(pos));
            mListener.onSubtypeSelected(mSubtypeArray.get(pos));
        }
        // Both values are saved on every selection, including the one the spinner reports for its
        // initial selection.
        saveDefault(getActivity());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void readDefault(Context context) {
        SharedPreferences sharedPref =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Defaults when nothing is saved yet: intensity 3, subtype 1.
        mIntensity = sharedPref.getInt(context.getString(R.string.pref_default_intensity), 3);
        mSubtype = sharedPref.getInt(context.getString(R.string.pref_default_subtype), 1);
    }

    public void saveDefault(Context context) {
        SharedPreferences sharedPref =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(context.getString(R.string.pref_default_subtype), mSubtype);
        editor.putInt(context.getString(R.string.pref_default_intensity), mIntensity);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

}
