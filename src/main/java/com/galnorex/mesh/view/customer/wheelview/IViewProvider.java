package com.galnorex.mesh.view.customer.wheelview;

import android.view.View;

/**
 * View Provider
 */

public interface IViewProvider<T> {

    /**
     * Get the layout resource of the item view
     */
    int resLayout();

    /**
     * Handle the information of the binding view
     * @param view item view object
     * @param data Item data
     */
    void onBindView(View view, T data);

    /**
     * Update views
     * @param itemView view object
     * @param isSelected is selected or not
     */
    void updateView(View itemView, boolean isSelected);

}
