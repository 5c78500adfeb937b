/*
 * Callbacks to open a place's detail screen by id and toggle an empty view.
 */
package com.calterex.csrmeshdemo2.ui.interfaces;

public interface PlacesInterface {
    void goToDetailPlaceActivity(int placeId);

    void showEmptyView(boolean showView);
}
