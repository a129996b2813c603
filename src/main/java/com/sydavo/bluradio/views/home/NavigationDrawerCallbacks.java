package com.sydavo.bluradio.views.home;

/**
 * Callbacks for selections in the navigation drawer.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    void onNavigationDrawerItemSelected(int statin, int position);
}
