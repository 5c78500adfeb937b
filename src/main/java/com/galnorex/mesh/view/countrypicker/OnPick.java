/*
 * Callback that is handed the chosen Country.
 */
package com.galnorex.mesh.view.countrypicker;

/**
 * 选择接口
 */

public interface OnPick {
    void onPick(Country country);
}
