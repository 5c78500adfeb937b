/*
 * Lays out an adapter's views as an evenly spaced grid inside a ConstraintLayout. setAdapter only
 * marks the layout dirty. The next onMeasure, once the layout's own size is known, removes all
 * children and rebuilds them. Each child is tied to all four parent edges and then placed by
 * horizontal and vertical bias, so the gaps between columns, rows and edges come out equal.
 */
package com.galnorex.mesh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

public class TableConstraintLayout extends ConstraintLayout {
    private TableConstraintAdapter mAdapter;
    private int width = 0;
    private int height = 0;
    private boolean doLayout = false;

    public TableConstraintLayout(Context context) {
        super(context);
        init();
    }

    public TableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TableConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        if (doLayout) {
            // Cleared first so the rebuild runs once per setAdapter call, not on every measure
            // pass.
            doLayout = false;
            removeAllViews();
            setItemView();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void init() {
    }

    private void setItemView() {
        System.out.println("TableConstraintLayout.setItemView");
        for (int i = 0; i < mAdapter.getRowCount(); i++) {
            for (int j = 0; j < mAdapter.getColumnCount(); j++) {
                int position = i * mAdapter.getColumnCount() + j;
                // Cells are filled row by row. With 7 items in a 3 by 3 grid, the last row gets 1
                // cell before the loop returns.
                if (position >= mAdapter.getCount()) return;
                System.out.println(position);
                // After removeAllViews one child is added per position, so index position is
                // always past the end and the adapter gets null as convertView.
                View convertView = mAdapter.getView(position, getChildAt(position), this);
                addView(convertView);
                LayoutParams layoutParams = (LayoutParams) convertView.getLayoutParams();
                // 0 is ConstraintLayout's parent id, so every edge is tied to the parent and only
                // the biases decide where the child sits.
                layoutParams.startToStart = 0;
                layoutParams.endToEnd = 0;
                layoutParams.bottomToBottom = 0;
                layoutParams.topToTop = 0;
                Display display = getDisplay();
                Point outSize = new Point();
                display.getSize(outSize);
                // The raw screen size is passed as the measure specs. Their mode bits are zero,
                // meaning UNSPECIFIED, so the child is measured without a limit.
                convertView.measure(outSize.x, outSize.y);
                int measuredWidth = convertView.getMeasuredWidth();
                int measuredHeight = convertView.getMeasuredHeight();
                // The gap is the width left after all columns, split into columnCount + 1 parts by
                // integer division. For width 1000 and 3 columns of 200, the gap is 100. Column 1
                // then gets bias (100*2 + 200) / 800 = 0.5, which puts its left edge at 0.5 * 800
                // = 400.
                int horizontalGapWidth = (width - (mAdapter.getColumnCount() * measuredWidth)) / (mAdapter.getColumnCount() + 1);
                layoutParams.horizontalBias = (horizontalGapWidth * (j + 1) + measuredWidth * j) * 1f / (width - measuredWidth);
                int verticalGapWidth = (height - (mAdapter.getRowCount() * measuredHeight)) / (mAdapter.getRowCount() + 1);
                layoutParams.verticalBias = (verticalGapWidth * (i + 1) + measuredHeight * i) * 1f / (height - measuredHeight);
                convertView.setLayoutParams(layoutParams);
            }
        }
    }

    public void setAdapter(TableConstraintAdapter adapter) {
        mAdapter = adapter;
        doLayout = true;
    }

    public abstract static class TableConstraintAdapter {
        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public abstract int getRowCount();

        public abstract int getColumnCount();
    }
}
