/*
 * Callbacks to open or update a controller by id and toggle an empty view.
 */
package com.calterex.csrmeshdemo2.ui.interfaces;

public interface ControllersInterface {
    void goToControllerDetails(int controllerId);

    void showEmptyView(boolean showView);

    void updateController(int controllerId);
}
