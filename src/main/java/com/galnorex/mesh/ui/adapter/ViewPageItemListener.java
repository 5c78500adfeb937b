/*
 * Callbacks for a tap and a long press on a paged item, each given the item's position and view.
 */
package com.galnorex.mesh.ui.adapter;

import android.view.View;

public interface ViewPageItemListener {
    void onItemClick(int position, View view);

    void onItemLongClick(int position, View view);
}
