// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart, not served).
// Only the members the project calls; draws axes, labels and the lines simply (no zoom).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/** A line chart: each data set is drawn as a polyline with a dot at every entry. */
public class LineChart extends View {
    private static final int LINE_COLOR = Color.rgb(140, 234, 255);
    /**
     * The label count is fixed at five here, while MPAndroidChart defaults to six and lets the
     * axis set its own count.
     */
    private static final int Y_LABEL_COUNT = 5;

    private LineData mData;
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;

    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mAxisPaint.setColor(Color.GRAY);
        mAxisPaint.setStrokeWidth(mDensity);
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(mDensity / 2);
        mLabelPaint.setColor(Color.DKGRAY);
        mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        // Every data set is drawn in this one color, whatever color the set was given, while
        // MPAndroidChart uses each set's own colors and keeps this color only as their default.
        mLinePaint.setColor(LINE_COLOR);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(mDensity);
        mDotPaint.setColor(LINE_COLOR);
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public LineData getData() {
        return mData;
    }

    /** Sets the data; the chart shows it at the next invalidate(). */
    public void setData(LineData data) {
        mData = data;
    }

    /**
     * The flag is stored but never read in this stub, which has no touch handling or zoom, while
     * in MPAndroidChart it turns pinch-scaling along x on or off.
     */
    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 200 dp wanted size is a stub choice, while MPAndroidChart asks for 50 dp.
        int wanted = (int) (200 * mDensity);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    private boolean hasEntries() {
        if (mData == null) {
            return false;
        }
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            if (!mData.getDataSetByIndex(i).getValues().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mLabelPaint);
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            for (Entry e : mData.getDataSetByIndex(i).getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        // The y range always takes in zero here, while MPAndroidChart fits the axis to the data
        // with some space below and above.
        yMin = Math.min(0, yMin);
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }

        float textH = mLabelPaint.getTextSize();
        float pad = 4 * mDensity;
        float left = getPaddingLeft() + pad + (mAxisLeft.isEnabled() ? labelWidth(mAxisLeft, yMin, yMax) + pad : 0);
        float right = getWidth() - getPaddingRight() - pad - (mAxisRight.isEnabled() ? labelWidth(mAxisRight, yMin, yMax) + pad : 0);
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = getPaddingTop() + pad + (mXAxis.isEnabled() && !xBottom ? textH + pad : 0);
        float bottom = getHeight() - getPaddingBottom() - pad - textH - pad
                - (mXAxis.isEnabled() && xBottom ? textH + pad : 0);
        if (right <= left || bottom <= top) {
            return;
        }

        // y axes
        drawYAxis(canvas, mAxisLeft, left, top, bottom, yMin, yMax, true, right);
        drawYAxis(canvas, mAxisRight, right, top, bottom, yMin, yMax, false, left);

        // x axis: one label per whole x value
        if (mXAxis.isEnabled()) {
            float axisY = xBottom ? bottom : top;
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            // A label is drawn at every whole x value, with no granularity or label count applied
            // as in MPAndroidChart.
            for (int x = (int) Math.ceil(xMin); x <= xMax; x++) {
                float px = left + (x - xMin) / (xMax - xMin) * (right - left);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(px, top, px, bottom, mGridPaint);
                }
                String label = mXAxis.getValueFormatter().getAxisLabel(x, mXAxis);
                float baseline = xBottom ? axisY + pad + textH : axisY - pad;
                canvas.drawText(label == null ? "" : label, px, baseline, mLabelPaint);
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                canvas.drawLine(left, axisY, right, axisY, mAxisPaint);
                if (mXAxis.isDrawPositiveArrowHeadEnabled()) {
                    float a = 4 * mDensity;
                    Path arrow = new Path();
                    arrow.moveTo(right + a, axisY);
                    arrow.lineTo(right - a, axisY - a);
                    arrow.lineTo(right - a, axisY + a);
                    arrow.close();
                    canvas.drawPath(arrow, mAxisPaint);
                }
            }
        }

        // lines
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            List<Entry> values = set.getValues();
            Path path = new Path();
            for (int j = 0; j < values.size(); j++) {
                Entry e = values.get(j);
                float px = left + (e.getX() - xMin) / (xMax - xMin) * (right - left);
                float py = bottom - (e.getY() - yMin) / (yMax - yMin) * (bottom - top);
                if (j == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
                canvas.drawCircle(px, py, 2 * mDensity, mDotPaint);
            }
            canvas.drawPath(path, mLinePaint);
        }

        // legend (bottom-left) and description (bottom-right)
        float legendBaseline = getHeight() - getPaddingBottom() - pad;
        float lx = getPaddingLeft() + pad;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            String label = mData.getDataSetByIndex(i).getLabel();
            // Only the square form draws a shape here, while MPAndroidChart also draws circle and
            // line forms.
            if (mLegend.getForm() == Legend.LegendForm.SQUARE) {
                canvas.drawRect(lx, legendBaseline - textH * 0.8f, lx + textH * 0.8f, legendBaseline, mDotPaint);
            }
            lx += textH + pad;
            if (label != null && !label.isEmpty()) {
                mLabelPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, lx, legendBaseline, mLabelPaint);
                lx += mLabelPaint.measureText(label) + 2 * pad;
            }
        }
        String description = mDescription.getText();
        if (description != null && !description.isEmpty()) {
            mLabelPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - pad, legendBaseline, mLabelPaint);
        }
    }

    private float labelWidth(AxisBase axis, float min, float max) {
        float widest = 0;
        for (int i = 0; i <= Y_LABEL_COUNT - 1; i++) {
            float value = min + (max - min) * i / (Y_LABEL_COUNT - 1);
            widest = Math.max(widest, mLabelPaint.measureText(axis.getValueFormatter().getAxisLabel(value, axis)));
        }
        return widest;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, float top, float bottom, float min, float max,
                           boolean leftSide, float otherX) {
        if (!axis.isEnabled()) {
            return;
        }
        float pad = 4 * mDensity;
        mLabelPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < Y_LABEL_COUNT; i++) {
            float value = min + (max - min) * i / (Y_LABEL_COUNT - 1);
            float py = bottom - (bottom - top) * i / (Y_LABEL_COUNT - 1);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(Math.min(x, otherX), py, Math.max(x, otherX), py, mGridPaint);
            }
            float lx = leftSide ? x - pad : x + pad;
            canvas.drawText(axis.getValueFormatter().getAxisLabel(value, axis), lx, py + mLabelPaint.getTextSize() / 3, mLabelPaint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(x, top, x, bottom, mAxisPaint);
            if (axis.isDrawPositiveArrowHeadEnabled()) {
                float a = 4 * mDensity;
                Path arrow = new Path();
                arrow.moveTo(x, top - a);
                arrow.lineTo(x - a, top + a);
                arrow.lineTo(x + a, top + a);
                arrow.close();
                canvas.drawPath(arrow, mAxisPaint);
            }
        }
    }
}
