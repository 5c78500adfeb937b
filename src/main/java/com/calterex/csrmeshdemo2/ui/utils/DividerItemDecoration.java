package com.calterex.csrmeshdemo2.ui.utils;

import android.content.Context;

/**
 * The divider between list rows: androidx's DividerItemDecoration, drawn with the theme's
 * list divider, for LinearLayoutManager.VERTICAL (1) or HORIZONTAL (0) lists.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
