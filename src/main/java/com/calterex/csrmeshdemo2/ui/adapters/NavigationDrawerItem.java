package com.calterex.csrmeshdemo2.ui.adapters;

/**
 * One row of the navigation drawer: its title and the id of its icon drawable.
 */
public class NavigationDrawerItem {
    private String mTitle;
    private int mIcon;

    public NavigationDrawerItem(String title, int icon) {
        mTitle = title;
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIcon() {
        return mIcon;
    }
}
