// Stand-in for com.github.mikephil.charting.components.Legend (MPAndroidChart, not served).
package com.github.mikephil.charting.components;

/** The chart's legend: a form (coloured mark) beside each data set's label. */
public class Legend {
    public enum LegendForm {
        /** A filled square in the data set's colour. */
        SQUARE,
        /** No mark, but the space for it is kept. */
        EMPTY
    }

    private LegendForm mShape = LegendForm.SQUARE;

    public LegendForm getForm() {
        return mShape;
    }

    public void setForm(LegendForm shape) {
        mShape = shape;
    }
}
