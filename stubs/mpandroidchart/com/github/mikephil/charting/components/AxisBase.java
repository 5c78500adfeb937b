// Stand-in for com.github.mikephil.charting.components.AxisBase (MPAndroidChart, not served).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** What the chart draws for one axis: the axis line, grid lines, an arrow head and labels. */
public abstract class AxisBase {
    private boolean mEnabled = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private boolean mDrawPositiveArrowHead = false;
    private ValueFormatter mAxisValueFormatter;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawPositiveArrowHeadEnabled() {
        return mDrawPositiveArrowHead;
    }

    /** Draws an arrow head at the axis line's positive end (right for x, top for y). */
    public void setDrawPositiveArrowHead(boolean enabled) {
        mDrawPositiveArrowHead = enabled;
    }

    /** The formatter of the axis labels; a plain one when none was set. */
    public ValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null) {
            mAxisValueFormatter = new ValueFormatter() {
            };
        }
        return mAxisValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }
}
