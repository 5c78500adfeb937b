/*
 * Setters only store their value and call invalidate, so every change is seen on the next draw.
 * onDraw asks getPageCount, which prefers a count given outright over one derived from the
 * adapter, and it clamps the current page there because the derived count can shrink without any
 * setter being called.
 */
package com.galnorex.mesh.view.pagegrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of page dots under a paged grid, the current page filled. The page count is the one given
 * with setMyTotalPageCount; until one is given it is worked out from the RecyclerView's item count
 * and the grid's rows × columns (setRecyclerView, setMyRow, setMyColumn). Nothing is drawn for a
 * single page.
 */
public class MyCirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius of 3dp in pixels; at density 2 that gives 6px.
     */
    private final float radius;
    /**
     * Distance from one dot's centre to the next, so the space between two dots is one radius
     * (18px between centres at density 2).
     */
    private final float gap;

    private RecyclerView recyclerView;
    private int myRow = 1;
    private int myColumn = 1;
    /**
     * A value of -1 means no count has been given; any value of 0 or more, including 0, overrides
     * the derived count.
     */
    private int totalPageCount = -1;
    private int currentItem = 0;

    public MyCirclePageIndicator(Context context) {
        this(context, null);
    }

    public MyCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        gap = radius * 3;
        fillPaint.setColor(Color.DKGRAY);
        emptyPaint.setColor(Color.LTGRAY);
    }

    public void setMyRow(int row) {
        myRow = Math.max(1, row);
        invalidate();
    }

    public void setMyColumn(int column) {
        myColumn = Math.max(1, column);
        invalidate();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        invalidate();
    }

    public void setMyTotalPageCount(int pageCount) {
        totalPageCount = pageCount;
        // Pulls the current page back inside a smaller count; a count of 0 or less leaves it at 0.
        if (currentItem >= pageCount) currentItem = Math.max(0, pageCount - 1);
        invalidate();
    }

    public void setCurrentItem(int item) {
        currentItem = Math.max(0, item);
        invalidate();
    }

    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    int getPageCount() {
        if (totalPageCount >= 0) return totalPageCount;
        if (recyclerView == null || recyclerView.getAdapter() == null) return 0;
        int perPage = myRow * myColumn;
        // Rounds up so a partly filled page counts: 10 items in a 2 × 4 grid give (10 + 7) / 8 = 2
        // pages.
        return (recyclerView.getAdapter().getItemCount() + perPage - 1) / perPage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asked for is one dot's diameter plus vertical padding plus one pixel; resolveSize
        // lets the parent's spec override it.
        int wanted = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count <= 1) return;
        // Diameters of all dots plus the space between them: 3 pages at radius 6 give 36 + 2 × 6 =
        // 48px.
        float total = count * radius * 2 + (count - 1) * (gap - radius * 2);
        // Centre of the first dot, so the row is centred in the full width, padding ignored.
        float x = (getWidth() - total) / 2f + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = Math.min(currentItem, count - 1);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * gap, y, radius, i == current ? fillPaint : emptyPaint);
        }
    }
}
