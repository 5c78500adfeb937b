/*
 * Reserves a gap below every row but the last in getItemOffsets and paints a solid rectangle into
 * it in onDraw, running from the list's left padding plus leftPadding to its right padding. The
 * paint starts opaque light grey, and setColor replaces it with a colour resource; both setters
 * only change what later offset and draw passes use.
 */
package com.galnorex.mesh.ui.adapter.itemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.graphics.Rect;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Solid line between the rows of a vertical list, in a colour set with setColor (light grey by
 * default), separationLineHeight pixels high (1 by default), starting leftPadding pixels from the
 * left edge.
 */
public class SimpleItemDecoration extends RecyclerView.ItemDecoration {

    private final Context mContext;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mLeftPadding;
    private int mSeparationLineHeight = 1;

    public SimpleItemDecoration(Context context) {
        this(context, 0);
    }

    public SimpleItemDecoration(Context context, int leftPadding) {
        mContext = context;
        mLeftPadding = leftPadding;
        mPaint.setColor(0xFFE0E0E0);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /** Line colour, a colour resource. */
    public void setColor(int colorRes) {
        // Takes a resource id, not a colour value, and resolves it with the context kept from
        // construction.
        mPaint.setColor(ContextCompat.getColor(mContext, colorRes));
    }

    /** Line height in pixels. */
    public void setSeparationLineHeight(int height) {
        mSeparationLineHeight = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With 5 items, positions 0 to 3 get a bottom gap of the line height and position 4 none;
        // without an adapter no gap is reserved.
        boolean last = adapter == null || position >= adapter.getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : mSeparationLineHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null) return;
        int left = parent.getPaddingLeft() + mLeftPadding;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Rows with no position and the last row get no line, matching the gaps reserved in
            // getItemOffsets.
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts at the row's bottom plus its bottom margin, where the reserved gap begins,
            // and follows the row's translation during item animations.
            float top = child.getBottom() + lp.bottomMargin + child.getTranslationY();
            c.drawRect(left, top, right, top + mSeparationLineHeight, mPaint);
        }
    }
}
