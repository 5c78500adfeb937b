// Stand-in for com.github.mikephil.charting.data.LineDataSet (MPAndroidChart, not served).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The points of one line and its label. */
public class LineDataSet {
    private final List<Entry> mEntries;
    private final String mLabel;

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals == null ? new ArrayList<>() : yVals;
        mLabel = label;
    }

    public List<Entry> getValues() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }
}
