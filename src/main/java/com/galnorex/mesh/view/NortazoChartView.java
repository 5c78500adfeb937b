/*
 * Plots a line chart of power samples inside a bordered rectangle, with value labels down the left
 * and sample labels under the rectangle. onLayout fixes the plot rectangle from the measured size
 * and configures the paints. setData then converts a PowerCommand into pixel positions stored in
 * point and label beans, so it needs layout to have run first. onDraw only reads those beans and
 * draws the border, a dot for each point, a polyline joining them and the labels.
 */
package com.galnorex.mesh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.galnorex.mesh.ui.fragments.device.DeviceEnergyUsageFragment;

import java.util.ArrayList;
import java.util.List;

public class NortazoChartView extends View {
    private static final int MIN_WIDTH = 100;
    private static final int MIN_HEIGHT = 100;
    private int totalWidth = 0;
    private int totalHeight = 0;

    private Paint outLinePaint = new Paint();
    private Paint pointPaint = new Paint();
    private Paint pointLinePaint = new Paint();
    private Paint pointDottedLinePaint = new Paint();

    private Path pointDottedLinePath = new Path();
    private Path pointLinePath = new Path();


    private Rect globalRect = new Rect();
    private int outLineWith = 0;
    private int nameXHeight = 0;
    private int nameYWitdh = 0;
    private Paint nameXPaint = new Paint();
    private Paint nameYPaint = new Paint();

    public NortazoChartView(Context context) {
        super(context);
    }

    public NortazoChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NortazoChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private NortazoChartViewBean nortazoChartViewBean = new NortazoChartViewBean();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // An AT_MOST spec ignores the offered size and takes a fixed 100 dp; EXACTLY and
        // UNSPECIFIED take the spec size as given.
        switch (widthMode) {
            case View.MeasureSpec.AT_MOST:
                totalWidth = dip2px(MIN_WIDTH);
                break;
            case View.MeasureSpec.EXACTLY:
                totalWidth = widthSize;
                break;
            case View.MeasureSpec.UNSPECIFIED:
                totalWidth = widthSize;
                break;
        }

        switch (heightMode) {
            case View.MeasureSpec.AT_MOST:
                totalHeight = dip2px(MIN_HEIGHT);
                break;
            case View.MeasureSpec.EXACTLY:
                totalHeight = heightSize;
                break;
            case View.MeasureSpec.UNSPECIFIED:
                totalHeight = heightSize;
                break;
        }

        setMeasuredDimension(totalWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        nameXHeight = dip2px(20);
        nameYWitdh = dip2px(20);
        outLineWith = dip2px(2);
        // Leaves 20 dp strips for labels on the left and right plus the 2 dp border, and 20 dp at
        // the bottom for x labels; the top holds only the border. E.g. density 3 on a 1080 x 600
        // view gives left 66, top 6, right 1014 and bottom 540.
        globalRect.left = nameYWitdh + outLineWith;
        globalRect.top = outLineWith;
        globalRect.bottom = totalHeight - nameXHeight;
        globalRect.right = totalWidth - outLineWith - nameYWitdh;
        // Paints are set up here because the border stroke width depends on outLineWith computed
        // above.
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(globalRect, outLinePaint);
        for (int i = 0; i < nortazoChartViewBean.xBeans.size(); i++) {
            NortazoChartViewXBean nortazoChartViewXBean = nortazoChartViewBean.xBeans.get(i);
            // setData resets this path, and each draw then adds a move to the first point and a
            // line to each later one.
            if (i == 0) {
                pointLinePath.moveTo(nortazoChartViewXBean.viewX, nortazoChartViewXBean.viewY);
            } else {
                pointLinePath.lineTo(nortazoChartViewXBean.viewX, nortazoChartViewXBean.viewY);
            }

            canvas.drawCircle(nortazoChartViewXBean.viewX, nortazoChartViewXBean.viewY, dip2px(2.5f), pointPaint);
            // Only points flagged in setData get an x label, centred on the point and placed
            // mid-way down the bottom strip, e.g. text 30 px tall in a 60 px strip puts its
            // baseline 45 px below the plot.
            if (nortazoChartViewXBean.needDottedLine) {
                float textWidth = nameXPaint.measureText(nortazoChartViewXBean.nameX);
                Paint.FontMetrics fontMetrics = nameXPaint.getFontMetrics();
                float textHeight = fontMetrics.descent - fontMetrics.ascent;
                canvas.drawText(nortazoChartViewXBean.nameX, nortazoChartViewXBean.viewX - textWidth / 2, globalRect.bottom + textHeight / 2 + nameXHeight / 2, nameXPaint);
            }
        }
        canvas.drawPath(pointLinePath, pointLinePaint);
        for (NortazoChartViewYBean yBean : nortazoChartViewBean.yBeans) {
            // Y labels start at x 0, with their baseline at the height of their grid value.
            canvas.drawText(yBean.nameY, 0, (int) yBean.viewY, nameYPaint);
        }
    }

    private void init() {
        //绘制外框
        outLinePaint.setColor(Color.parseColor("#28292a"));
        outLinePaint.setStrokeWidth(outLineWith);
        outLinePaint.setStyle(Paint.Style.STROKE);

        //绘制点
        pointPaint.setColor(Color.parseColor("#28292a"));
        pointPaint.setStrokeWidth(dip2px(5));

        //绘制总体趋势线
        pointLinePaint.setColor(Color.parseColor("#28292a"));
        pointLinePaint.setStrokeWidth(dip2px(2));
        pointLinePaint.setStyle(Paint.Style.STROKE);
        pointLinePaint.setStrokeJoin(Paint.Join.ROUND);
        pointLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // 绘制虚线
        pointDottedLinePaint.setStyle(Paint.Style.STROKE);
        pointDottedLinePaint.setAntiAlias(true);
        pointDottedLinePaint.setStrokeWidth(dip2px(2));
        pointDottedLinePaint.setColor(Color.parseColor("#28292a"));
        PathEffect effects = new DashPathEffect(new float[]{dip2px(2.5f), dip2px(4)}, 0);
        pointDottedLinePaint.setPathEffect(effects);


        //绘制x轴坐标
        nameXPaint.setColor(Color.parseColor("#28292a"));
        nameXPaint.setTextSize(sp2px(9));
        Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        nameXPaint.setTypeface(typeface);

        //绘制y轴坐标
        nameYPaint.setColor(Color.parseColor("#28292a"));
        nameYPaint.setTextSize(sp2px(9));
        nameYPaint.setTypeface(typeface);
    }


    public void setData(DeviceEnergyUsageFragment.PowerCommand powerCommand) {
        pointLinePath.reset();
        pointDottedLinePath.reset();
        ArrayList<String> yNames = powerCommand.getYNames();
        // The last y name is parsed as the top of the scale; it must be a number, and samples
        // above it are clipped to it.
        float popYName = Float.valueOf(yNames.get(yNames.size() - 1));

        nortazoChartViewBean.yBeans.clear();
        //从下往上，刚好去掉最后一个
        int yJezhun = globalRect.bottom / (yNames.size() - 1);
        for (int i = 1; i < yNames.size() - 1; i++) {
            String yName = yNames.get(i);
            NortazoChartViewYBean nortazoChartViewYBean = new NortazoChartViewYBean();
            nortazoChartViewBean.yBeans.add(nortazoChartViewYBean);
            nortazoChartViewYBean.nameY = yName;
            nortazoChartViewYBean.viewY = globalRect.bottom - yJezhun * i;
        }

        int pointNumber = powerCommand.getPointNumber();
        ArrayList<String> xNames = powerCommand.getXNames();
        float[] totalResponse = powerCommand.getTotalResponse();
        int dottedInterval = powerCommand.getDottedInterval();

        // Integer pixel step between points; pointNumber must be at least 2, since 1 divides by
        // zero.
        int xJezhun = (globalRect.right - globalRect.left) / (pointNumber - 1);

        nortazoChartViewBean.xBeans.clear();
        for (int i = 0; i < pointNumber; i++) {

            NortazoChartViewXBean nortazoChartViewXBean = new NortazoChartViewXBean();
            nortazoChartViewBean.xBeans.add(nortazoChartViewXBean);
            // Every dottedInterval-th point takes the next x name, e.g. interval 3 gives points 0,
            // 3 and 6 the names 0, 1 and 2; the interval must not be 0.
            if (i % dottedInterval == 0) {
                nortazoChartViewXBean.nameX = xNames.get(i / dottedInterval);
                nortazoChartViewXBean.needDottedLine = true;
            }

            // Point 0 sits at the right edge and later points step leftward, e.g. width 600 with 7
            // points puts i = 0 at left + 600 and i = 6 at left.
            nortazoChartViewXBean.viewX = globalRect.left + (globalRect.right - globalRect.left - xJezhun * i);
            float total = totalResponse[i];
            if (total > popYName) {
                total = popYName;
            }
            // The value is scaled against bottom rather than the height of the rectangle, so the
            // top of the scale maps to y 0; e.g. top 50, total 25 and bottom 400 give y 200.
            float pointY = total / popYName * globalRect.bottom;
            nortazoChartViewXBean.viewY = globalRect.bottom - pointY;
        }

        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }

    public static class NortazoChartViewBean {
        List<NortazoChartViewXBean> xBeans = new ArrayList<>();
        List<NortazoChartViewYBean> yBeans = new ArrayList<>();
    }

    /**
     * Pixel position of one point; nameX stays null unless needDottedLine is set.
     */
    public static class NortazoChartViewXBean {
        public String nameX;
        public float viewX;
        public float viewY;
        public boolean needDottedLine = false;
    }

    public static class NortazoChartViewYBean {
        public String nameY;
        public float viewY;
    }

    /**
     * Rounds to the nearest pixel, e.g. 2.5 dp at density 3 gives 8.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rounds the same way as dip2px but uses the font scale, so label size follows the user's text
     * size setting.
     */
    public int sp2px(float spValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
