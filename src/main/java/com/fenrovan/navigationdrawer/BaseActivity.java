package com.fenrovan.navigationdrawer;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fenrovan.fitnesstimer.R;

/**
 * An activity with a toolbar as its action bar and a navigation drawer that the toolbar's
 * navigation button opens.
 */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar mToolbar;
    protected NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Call this before setUpDrawer, which sets the toolbar's navigation icon.
     */
    protected void setUpToolbar(int toolbarId) {
        mToolbar = findViewById(toolbarId);
        setSupportActionBar(mToolbar);
    }

    /**
     * Fills the drawer fragment with the items under the header image; the drawer layout is shown
     * while the drawer is open.
     */
    protected void setUpDrawer(DrawerAdapter.MenuItem[] items, int fragmentId, int drawerLayoutId,
                               int headerImageId) {
        // The fragment must already be in the layout with its view created, since setUp uses its
        // header and list.
        mNavigationDrawerFragment =
                (NavigationDrawerFragment) getFragmentManager().findFragmentById(fragmentId);
        mNavigationDrawerFragment.setUp(findViewById(drawerLayoutId), items, headerImageId);

        mToolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens or closes the drawer by flipping the drawer layout's visibility.
                mNavigationDrawerFragment.toggleDrawer();
            }
        });
    }

    protected void refreshMenuItems(DrawerAdapter.MenuItem[] items) {
        mNavigationDrawerFragment.setMenuItems(items);
    }

    /**
     * Called by the Go Premium button in the drawer's header.
     */
    protected void onButtonClick(View v) {
    }
}
