package android.support.v7.app;

/**
 * Stand-in for the support library's ActionBar: hands on to the platform's action bar.
 */
public class ActionBar {
    private final android.app.ActionBar mActionBar;

    /**
     * Only two setters, unlike the library's abstract ActionBar.
     */
    ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        mActionBar.setDisplayShowTitleEnabled(showTitle);
    }
}
