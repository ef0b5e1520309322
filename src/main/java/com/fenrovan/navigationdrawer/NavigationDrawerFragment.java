/*
 * Builds the drawer as a ListView that starts with an inflated header, holding an image and the Go
 * Premium button, and then lists DrawerAdapter rows. The host activity calls setUp after the view
 * exists and passes the drawer layout view, whose visibility toggleDrawer and closeDrawer switch
 * between VISIBLE and GONE. A row click closes the drawer and reports the position to the
 * activity. The Go Premium button closes the drawer and calls the activity's onButtonClick.
 */
package com.fenrovan.navigationdrawer;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrovan.fitnesstimer.R;

/**
 * The drawer's list: a header (position 0, with the Go Premium button) before the menu items.
 * The host activity is told of the user's choice only.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private ListView mListView;
    private View mHeader;
    private View mGoPremiumButton;
    private View mDrawerLayout;
    private boolean mButtonVisible = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException on attach.
        mCallbacks = (NavigationDrawerCallbacks) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        mListView.setBackgroundColor(getResources().getColor(R.color.drawer));
        // Inflated against the list for its layout params but not attached; addHeaderView puts it
        // in the list.
        mHeader = inflater.inflate(R.layout.drawer_header, mListView, false);
        mGoPremiumButton = mHeader.findViewById(R.id.buttonGoPremium);
        mGoPremiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                ((BaseActivity) getActivity()).onButtonClick(v);
            }
        });
        // Applies any visibility set through updateButtonVisibility before this view existed.
        updateButtonVisibility(mButtonVisible);
        mListView.addHeaderView(mHeader);
        mListView.setOnItemClickListener(this);
        return mListView;
    }

    /**
     * Requires onCreateView to have run first, since it uses mHeader and, through setMenuItems,
     * mListView.
     */
    void setUp(View drawerLayout, DrawerAdapter.MenuItem[] items, int headerImageId) {
        mDrawerLayout = drawerLayout;
        // A tap on the drawer layout outside the list closes the drawer.
        mDrawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
        ((ImageView) mHeader.findViewById(R.id.headerImage)).setImageResource(headerImageId);
        setMenuItems(items);
    }

    void setMenuItems(DrawerAdapter.MenuItem[] items) {
        // A new adapter replaces all rows; the header view stays at the top.
        mListView.setAdapter(new DrawerAdapter(getActivity(), items));
    }

    void toggleDrawer() {
        mDrawerLayout.setVisibility(
                mDrawerLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void closeDrawer() {
        mDrawerLayout.setVisibility(View.GONE);
    }

    /**
     * Shows or hides the Go Premium button, also before the view exists.
     */
    public void updateButtonVisibility(boolean visible) {
        mButtonVisible = visible;
        if (mGoPremiumButton != null) {
            mGoPremiumButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        closeDrawer();
        // The position counts the header, so the first menu item arrives as 1.
        mCallbacks.onNavigationDrawerItemSelected(position);
    }
}
