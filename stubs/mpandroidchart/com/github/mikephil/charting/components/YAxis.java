// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart, not served).
package com.github.mikephil.charting.components;

/** A value axis, on the chart's left or right side. */
public class YAxis extends AxisBase {
}
