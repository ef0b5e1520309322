/*
 * Shows a premium upgrade screen. The header takes the premium product's description from
 * PremiumHelper when it is available, and the button starts the purchase through the same helper.
 */
package com.fenrovan.fitnesstimer.presenter;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrovan.fitnesstimer.R;
import com.fenrovan.fitnesstimer.model.PremiumHelper;
import com.fenrovan.fitnesstimer.util.SkuDetails;

public class GoPremiumFragment
        extends Fragment
    implements View.OnClickListener {

    public static final String TAG = GoPremiumFragment.class.toString();

    private TextView mHeaderText;
    private Button mGoPremiumButton;

    /**
     * The factory takes no arguments; the fragment reads its data from PremiumHelper when its view
     * is created.
     */
    public static GoPremiumFragment newInstance(){
        GoPremiumFragment fragment = new GoPremiumFragment();

        return fragment;
    }

    @Override
    public void onClick(View view) {
        // The check guards against other views; this listener is attached only to the premium
        // button in onCreateView.
        if (view == mGoPremiumButton) {
            PremiumHelper.getInstance(getActivity()).purchasePremium();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_go_premium, null);

        mHeaderText = view.findViewById(R.id.text);
        SkuDetails premiumDetails = PremiumHelper.getInstance(getActivity()).getPremiumDetails();
        // Without loaded product details, the header keeps the layout's own text.
        if (premiumDetails!=null){
            mHeaderText.setText(premiumDetails.getDescription());
        }

        mGoPremiumButton = view.findViewById(R.id.buttonPremium);
        mGoPremiumButton.setOnClickListener(this);

        return view;
    }
}
