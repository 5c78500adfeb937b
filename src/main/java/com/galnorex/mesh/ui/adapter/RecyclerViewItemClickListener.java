/*
 * Callback for a tap on a list row, reporting its adapter position.
 */
package com.galnorex.mesh.ui.adapter;

public interface RecyclerViewItemClickListener {
    void onItemClick(int position);
}
