/*
 * Touches reach onDown through whichever of onInterceptTouchEvent or onTouchEvent sees the down
 * first, and it records the start point and the row under the finger. The first move past the
 * touch slop fixes one mode for the whole gesture: slide hands every later event to that row, pull
 * drives the header hint, and scroll leaves the list's own handling alone. On release, a pull past
 * mPullThreshold sets mRefreshing and calls onRefresh, and mRefreshing blocks new pulls until
 * stopRefresh clears it. onScroll reports the first visible position and the end of the list to
 * the same listener.
 */
package com.brisarix.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with pull-down-to-refresh and, when enabled, rows that slide left to show their delete
 * area (rows are SlidingDeleteSlideView). The refresh header is list row 0, so data positions
 * start at 1. Pulling down from the top past the threshold and letting go calls onRefresh; the
 * owner calls stopRefresh when the data is reloaded.
 */
public class SlidingDeleteListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        /**
         * The first visible position after a scroll.
         */
        void onScrollListener(int position);

        /**
         * The last row has come into view.
         */
        void onScrollListenerBottom();
    }

    /**
     * Pull distance in dp needed for a refresh; the constructor turns it into pixels, e.g. 60 at
     * density 2.75 gives Math.round(165.0) = 165 px.
     */
    private static final int PULL_THRESHOLD_DP = 60;

    /**
     * Gesture modes; one is chosen on the first decisive move and kept until up or cancel resets
     * it to TOUCH_NONE.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SLIDE = 1;
    private static final int TOUCH_PULL = 2;
    private static final int TOUCH_SCROLL = 3;

    private IXListViewListener mListener;
    private boolean mEnableSlidingDelete = false;
    /**
     * True from a release past the threshold until stopRefresh; while it is set, a downward drag
     * is never taken as a pull.
     */
    private boolean mRefreshing = false;

    private final LinearLayout mHeader;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final int mTouchSlop;
    private final int mPullThreshold;

    private SlidingDeleteSlideView mFocusedItemView;
    private float mDownX;
    private float mDownY;
    private int mTouchMode = TOUCH_NONE;
    /**
     * Down time of the last handled down; -1 matches no real event, so the first down is always
     * recorded.
     */
    private long mDownTime = -1;

    public SlidingDeleteListView(Context context) {
        this(context, null);
    }

    public SlidingDeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = Math.round(PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(LinearLayout.VERTICAL);
        mHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeader.addView(mHeaderHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeader.addView(mHeaderTime, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header starts collapsed with both texts GONE, and passing false to addHeaderView
        // keeps row 0 from being selectable.
        showHeader(false);
        addHeaderView(mHeader, null, false);
        super.setOnScrollListener(this);
    }

    public void setEnableSlidingDelete(boolean enable) {
        mEnableSlidingDelete = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * The reload is done: the header closes.
     */
    public void stopRefresh() {
        mRefreshing = false;
        showHeader(false);
    }

    /**
     * The text shown under the refresh hint, e.g. when the list was last reloaded.
     */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
        // Null or empty hides the line, so the header then shows only the hint.
        mHeaderTime.setVisibility(time == null || time.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showHeader(boolean show) {
        mHeaderHint.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            mHeaderTime.setVisibility(View.GONE);
        } else if (mHeaderTime.getText().length() > 0) {
            mHeaderTime.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        }
        // Super's interception decision is returned unchanged; this method only records the down
        // so the gesture has a start point.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // The mode is picked once: a horizontal drag wins only when sliding is enabled and
                // the row under the down is a slide row. With slop 16, dx -30 and dy 8 slides; dy
                // 40 and dx 5 at the top pulls; dy -40 scrolls.
                if (mTouchMode == TOUCH_NONE) {
                    if (mEnableSlidingDelete && mFocusedItemView != null
                            && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mTouchMode = TOUCH_SLIDE;
                        // The list's own gesture is cancelled so it stops scrolling or pressing
                        // while this view owns the drag.
                        cancelSuperTouch(ev);
                    } else if (!mRefreshing && dy > mTouchSlop && Math.abs(dy) > Math.abs(dx) && isAtTop()) {
                        mTouchMode = TOUCH_PULL;
                        cancelSuperTouch(ev);
                        showHeader(true);
                    } else if (Math.abs(dy) > mTouchSlop) {
                        mTouchMode = TOUCH_SCROLL;
                    }
                }
                if (mTouchMode == TOUCH_SLIDE) {
                    mFocusedItemView.onRequireTouchEvent(ev);
                    return true;
                }
                if (mTouchMode == TOUCH_PULL) {
                    // dy is measured from the down, so the hint flips each time the finger crosses
                    // mPullThreshold in either direction.
                    mHeaderHint.setText(dy >= mPullThreshold ? "Release to refresh" : "Pull down to refresh");
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The mode is cleared before dispatch so the next gesture starts fresh even when a
                // branch below returns early.
                int mode = mTouchMode;
                mTouchMode = TOUCH_NONE;
                if (mode == TOUCH_SLIDE) {
                    mFocusedItemView.onRequireTouchEvent(ev);
                    return true;
                }
                if (mode == TOUCH_PULL) {
                    float dy = ev.getY() - mDownY;
                    // Only an up past the threshold refreshes; a cancel, or an up short of the
                    // threshold, closes the header again.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= mPullThreshold) {
                        mRefreshing = true;
                        mHeaderHint.setText("Refreshing...");
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        showHeader(false);
                    }
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onDown(MotionEvent ev) {
        // The same down can come through onInterceptTouchEvent and then onTouchEvent.
        if (ev.getDownTime() == mDownTime) {
            return;
        }
        mDownTime = ev.getDownTime();
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchMode = TOUCH_NONE;
        mFocusedItemView = null;
        // pointToPosition counts the header as row 0; subtracting the first visible position turns
        // the result into a child index.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child instanceof SlidingDeleteSlideView) {
                mFocusedItemView = (SlidingDeleteSlideView) child;
                // The row also gets the down, which stops any running slide animation, sets its
                // last x and reports SLIDE_STATUS_START_SCROLL.
                mFocusedItemView.onRequireTouchEvent(ev);
            }
        }
    }

    private boolean isAtTop() {
        // At the top means row 0 is visible and its top is not above the top padding; an empty
        // layout also counts.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void cancelSuperTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mListener == null || totalItemCount == 0) {
            return;
        }
        mListener.onScrollListener(firstVisibleItem);
        // The counts include the header row, and the bottom callback fires on every scroll
        // callback while the last row is visible, not just once.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            mListener.onScrollListenerBottom();
        }
    }
}
