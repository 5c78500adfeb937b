package com.brisarix.message;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.galnorex.ble.R;

/**
 * One list row that slides left to uncover a delete area (id R.id.holder) to the right of its
 * content. SlidingDeleteListView hands it the horizontal drags over it; it snaps open when pulled
 * past half of the delete area, closed otherwise, and reports each change through OnSlideListener.
 */
public class SlidingDeleteSlideView extends LinearLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private static final int HOLDER_WIDTH_DP = 120;

    public interface OnSlideListener {
        /**
         * status: SLIDE_STATUS_OFF, SLIDE_STATUS_START_SCROLL or SLIDE_STATUS_ON (opened).
         */
        void onSlide(View view, int status);
    }

    private final LinearLayout mViewContent;
    private final RelativeLayout mHolder;
    private final Scroller mScroller;
    private final int mHolderWidth;
    private OnSlideListener mOnSlideListener;
    private int mLastX = 0;

    public SlidingDeleteSlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        mHolderWidth = Math.round(HOLDER_WIDTH_DP * context.getResources().getDisplayMetrics().density);

        mViewContent = new LinearLayout(context);
        addView(mViewContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mHolder = new RelativeLayout(context);
        mHolder.setId(R.id.holder);
        mHolder.setBackgroundColor(Color.RED);
        TextView delete = new TextView(context);
        delete.setText(R.string.delete);
        delete.setTextColor(Color.WHITE);
        delete.setGravity(Gravity.CENTER);
        mHolder.addView(delete, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mHolder, new LayoutParams(mHolderWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View view) {
        mViewContent.removeAllViews();
        mViewContent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * Slides closed.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /**
     * Closes at once, without the slide (for a row being rebound).
     */
    public void shrinkByFast() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        scrollTo(0, 0);
    }

    /**
     * A touch the list decided belongs to this row: down starts a slide, move drags the row
     * within [closed, open], up snaps it.
     */
    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                notifySlide(SLIDE_STATUS_START_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE: {
                int newScrollX = getScrollX() + (mLastX - x);
                newScrollX = Math.max(0, Math.min(mHolderWidth, newScrollX));
                scrollTo(newScrollX, 0);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int target = getScrollX() > mHolderWidth / 2 ? mHolderWidth : 0;
                smoothScrollTo(target);
                notifySlide(target == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
                break;
            }
            default:
                break;
        }
        mLastX = x;
    }

    private void notifySlide(int status) {
        if (mOnSlideListener != null) {
            mOnSlideListener.onSlide(this, status);
        }
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
