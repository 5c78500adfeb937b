// Stand-in for com.kongzue.dialog.listener.OnMenuItemClickListener (Kongzue Dialog v2, not served).
package com.kongzue.dialog.listener;

public interface OnMenuItemClickListener {
    /** The tapped item's text and its index in the list (from 0). */
    void onClick(String text, int index);
}
