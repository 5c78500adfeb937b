package com.galnorex.mesh.view.customer.wheelview;

import android.view.View;

/**
 * Picker view operation
 */

public interface IPickerViewOperation {

    /**
     * Get the number of items displayed
     * @return item number
     */
    int getVisibleItemNumber();

    /**
     * Get the line color
     * @return color value
     */
    int getLineColor();

    /**
     * Get the offset of the selected item
     * @return offset
     */
    int getSelectedItemOffset();

    /**
     * Update in view
     * @param itemView Item view object
     * @param isSelected is selected or not
     */
    void updateView(View itemView, boolean isSelected);

}
