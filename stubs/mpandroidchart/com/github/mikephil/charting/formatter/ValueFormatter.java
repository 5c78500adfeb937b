// Stand-in for com.github.mikephil.charting.formatter.ValueFormatter (MPAndroidChart, not served).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns axis values into label text; subclasses override getAxisLabel. */
public abstract class ValueFormatter {

    public String getAxisLabel(float value, AxisBase axis) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.getDefault(), "%.1f", value);
    }
}
