/*
 * Draws the theme's list divider in the gap before every item except the one at adapter position
 * 0, reserving that gap in getItemOffsets and painting the drawable into it in onDraw. In a
 * vertical list the gap is above the item and the line runs from 16 dp past the left padding to
 * the right padding; in any other orientation it is left of the item and runs from 16 dp below the
 * top padding to the bottom padding.
 */
package com.galnorex.mesh.ui.adapter.itemdecoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider drawn before each item but the first: on top of the item in a vertical list (indented
 * from the left edge, so it lines up with the text rather than the row's edge), on its left in a
 * horizontal one.
 */
public class DividerItemTopLeftDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mOrientation;
    private final int mInset;
    private final Rect mBounds = new Rect();

    public DividerItemTopLeftDecoration(Context context, int orientation) {
        // The divider is the theme's android:listDivider; if the theme has none it is null, and
        // the decoration then neither reserves space nor draws.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
        // 16 dp in pixels, for example 48 on a density-3 screen.
        mInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Skips position 0 and also views with no adapter position (-1), such as items being
            // removed.
            if (parent.getChildAdapterPosition(child) <= 0) continue;
            // These bounds include the reserved offset, so their top or left edge is where the gap
            // begins; the child's translation is added so the line moves with animated items.
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            if (mOrientation == RecyclerView.VERTICAL) {
                int top = mBounds.top + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft() + mInset, top,
                        parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            } else {
                int left = mBounds.left + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop() + mInset,
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null || parent.getChildAdapterPosition(view) <= 0) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == RecyclerView.VERTICAL) {
            outRect.set(0, mDivider.getIntrinsicHeight(), 0, 0);
        } else {
            outRect.set(mDivider.getIntrinsicWidth(), 0, 0, 0);
        }
    }
}
