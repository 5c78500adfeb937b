// Stand-in for com.github.mikephil.charting.components.Description (MPAndroidChart, not served).
package com.github.mikephil.charting.components;

/** Text drawn at the chart's bottom-right corner. */
public class Description {
    private String text = "Description Label";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
