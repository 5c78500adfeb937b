/*
 * Callback reporting the index of the item chosen in a picker.
 */
package com.calterex.csrmeshdemo2.ui.interfaces;

public interface PickerInterface {

    void onItemSelected(int index);

}
