/*
 * Offers UP account log-in and log-out along with a promo image. onAttach fetches the shared
 * UpConnector, onCreateView finds the views and loads the image, and the button either starts the
 * authorization web view or disconnects. refresh sets the button and header text from the
 * connection state, but only while the fragment is resumed, so calls made while paused are
 * ignored.
 */
package com.fenrovan.fitnesstimer.presenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovan.fitnesstimer.R;
import com.fenrovan.fitnesstimer.model.UpConnector;
import com.fenrovan.navigationdrawer.BitmapUtility;

public class HelloUpFragment
        extends Fragment
        implements View.OnClickListener {

    public static final String TAG = HelloUpFragment.class.toString();
    /**
     * Request code passed to startActivityForResult for the authorization web view.
     */
    private static final int AUTHORIZE_REQUEST_CODE = 28;

    /**
     * True between onResume and onPause; guards refresh against touching views when the fragment
     * is not shown.
     */
    private boolean mResumed;

    private TextView mHeaderText;
    private Button mLogInButton;
    private ImageView mPromoImage;

    private UpConnector mUpConnector;

    public static HelloUpFragment newInstance(){
        HelloUpFragment fragment = new HelloUpFragment();

        return fragment;
    }


    @Override
    public void onClick(View view) {
        Log.d(TAG, "started web view for authorization ");
        if (view == mLogInButton){
            // The same button toggles: it logs in when no token is held and disconnects otherwise.
            if (!mUpConnector.connected()) {
                Intent i = mUpConnector.getIntentForWebView(getActivity());
                startActivityForResult(i, AUTHORIZE_REQUEST_CODE);
                Log.d(TAG, "started web view for authorization ");
            } else {
                mUpConnector.disconnect();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hello_up, null);

        mHeaderText = view.findViewById(R.id.textHeader);
        mLogInButton = view.findViewById(R.id.buttonLogIn);
        mPromoImage = view.findViewById(R.id.image);
        // Target width and height come from the promo_image dimension resources.
        BitmapUtility.loadBitmap(
                getActivity(),
                R.drawable.up_lifestyle,
                mPromoImage,
                getActivity().getResources().getDimensionPixelSize(R.dimen.promo_image_width),
                getActivity().getResources().getDimensionPixelSize(R.dimen.promo_image_height)
        );

        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        mResumed = true;
        // Resuming also covers the return from the authorization web view, so the labels then
        // reflect the new state.
        refresh();
    }

    @Override
    public void onPause(){
        mResumed = false;
        super.onPause();
    }

    /**
     * Public so other code can update the labels; a call while paused does nothing, and the next
     * onResume applies the state.
     */
    public void refresh(){
        if (mResumed) {
            if (mUpConnector.connected()) {
                mLogInButton.setText(R.string.up_log_out);
                mHeaderText.setText(R.string.log_out_header);
            } else {
                mLogInButton.setText(R.string.up_log_in);
                mHeaderText.setText(R.string.log_in_header);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mUpConnector = UpConnector.getInstance(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mUpConnector = UpConnector.getInstance(context);
    }
}
