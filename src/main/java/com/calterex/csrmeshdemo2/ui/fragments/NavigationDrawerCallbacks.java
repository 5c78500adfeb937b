package com.calterex.csrmeshdemo2.ui.fragments;

/**
 * Callbacks from the navigation drawer to the activity that hosts it.
 */
public interface NavigationDrawerCallbacks {
    /**
     * A row of the static list, or {@link NavigationDrawerFragment#MANAGE_PLACES_FRAGMENT}, was
     * selected.
     */
    void onNavigationDrawerItemSelected(int position);

    /**
     * The channel status button of the drawer header was pressed.
     */
    void onChannelButtonClicked();
}
