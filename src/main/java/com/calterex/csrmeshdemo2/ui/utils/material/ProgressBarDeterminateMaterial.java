package com.calterex.csrmeshdemo2.ui.utils.material;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that shows how far a task is, from 0 to 100 (setProgress).
 */
public class ProgressBarDeterminateMaterial extends ProgressBar {

    public ProgressBarDeterminateMaterial(Context context) {
        this(context, null);
    }

    public ProgressBarDeterminateMaterial(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }
}
