/*
 * Lays the keys from MultiViewAdapter out in a grid of pages placed side by side in one wide
 * content area, and moves between pages by scrolling that content with an animated Scroller.
 * refreshView rebuilds the children and counts the pages; onMeasure and onLayout give each child
 * one cell and put child i on page i / (rows × cols). Touch input either swipes pages, ending in
 * snapToScreen, or, after a long press in reorder mode, carries a key through startDrag, moveDrag
 * and endDrag, which reorder the adapter's items and the child list in step. onPrePage and
 * onNextPage turn pages from code.
 */
package com.galnorex.mesh.ui.adapter.multiviewAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;


/**
 * Pages of MultiView keys, rowCount × colCount a page, side by side; the user swipes from page to page
 * and each swipe settles on a whole page. A tap on a key goes to the item listener as onItemClick
 * (position in the adapter's list); a long press goes to it as onItemLongClick, or, while the
 * adapter is in reorder mode, picks the tile up: it follows the finger, the others make room, and
 * holding it at the left or right edge turns the page.
 */
public class MultiViewLayout extends ViewGroup {

    /**
     * Lift speed in pixels per second, from computeCurrentVelocity(1000), above which one page is
     * turned however little the content moved.
     */
    private static final int SNAP_VELOCITY = 600;
    /**
     * Milliseconds between two edge page turns while a key is held at an edge, so turns come about
     * every 700 ms, not on every move event.
     */
    private static final long EDGE_TURN_DELAY = 700;

    private MultiViewAdapter mAdapter;
    private OnViewPageItemListener mItemListener;
    private OnAddOrDeletePage mOnAddPage;
    private OnPageChangedListener mOnPageChangedListener;
    private OnEditModeListener mOnEditModeListener;

    private int mColCount = 4;
    private int mRowCount = 4;
    /**
     * Page shown or being scrolled to; snapToScreen sets it when a scroll begins, and onLayout
     * brings the scroll back to it.
     */
    private int mCurrentPage = 0;
    /**
     * Zero until the first refreshView, so that call can tell a first build from a change in page
     * count; at least 1 after it.
     */
    private int mTotalPage = 0;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    /**
     * Finger positions in view coordinates, without the scroll; startDrag takes the grab point
     * from mDownX and mDownY, and mLastX is the previous x each scroll delta is measured from.
     */
    private float mDownX, mDownY, mLastX;
    private boolean mBeingDragged;

    private View mDragView;
    private int mDragIndex = -1;
    /**
     * Where inside the carried key the finger grabbed it, kept so that spot stays under the
     * finger.
     */
    private float mDragOffsetX, mDragOffsetY;
    private long mLastEdgeTurn;

    public MultiViewLayout(Context context) {
        this(context, null);
    }

    public MultiViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSaAdapter(MultiViewAdapter adapter) {
        mAdapter = adapter;
        refreshView();
    }

    public void setOnViewPageItemListener(OnViewPageItemListener listener) {
        mItemListener = listener;
    }

    public void setOnAddPage(OnAddOrDeletePage onAddPage) {
        mOnAddPage = onAddPage;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        mOnPageChangedListener = listener;
    }

    public void setOnEditModeListener(OnEditModeListener listener) {
        mOnEditModeListener = listener;
    }

    public void setColCount(int colCount) {
        // Kept at least 1 since cell sizes and the page count divide by it; the keys are rebuilt
        // to regroup them into pages.
        mColCount = Math.max(1, colCount);
        refreshView();
    }

    public void setRowCount(int rowCount) {
        mRowCount = Math.max(1, rowCount);
        refreshView();
    }

    /** Tiles on one page. */
    public int getMaxItemPerPage() {
        return mColCount * mRowCount;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** Number of pages (at least one). */
    public int getTotlePage() {
        // Zero before the first refreshView, at least 1 after it.
        return mTotalPage;
    }

    /** Turns to the page before the current one, if any. */
    public void onPrePage() {
        // Animates one page back; on the first page it does nothing and fires no page change.
        if (mCurrentPage > 0) snapToScreen(mCurrentPage - 1);
    }

    /** Turns to the page after the current one, if any. */
    public void onNextPage() {
        if (mCurrentPage < mTotalPage - 1) snapToScreen(mCurrentPage + 1);
    }

    // ------------------------------------------------------------------ adapter access

    private int itemCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private View itemView(int position) {
        return mAdapter.getView(position);
    }

    private boolean isReorder() {
        return mAdapter != null && mAdapter.isReorder;
    }

    private void exchange(int from, int to) {
        mAdapter.exchange(from, to);
    }

    // ------------------------------------------------------------------ tiles

    /** Builds the tiles again from the adapter's list. */
    public void refreshView() {
        removeAllViews();
        int count = itemCount();
        for (int i = 0; i < count; i++) {
            final View tile = itemView(i);
            if (tile == null) continue;
            // The index is read when the key is tapped, so it stays right after drags have moved
            // the key.
            tile.setOnClickListener(v -> {
                if (mItemListener != null) mItemListener.onItemClick(indexOfChild(v), v);
            });
            tile.setOnLongClickListener(v -> {
                if (isReorder()) {
                    startDrag(v);
                } else if (mItemListener != null) {
                    mItemListener.onItemLongClick(indexOfChild(v), v);
                }
                return true;
            });
            addView(tile);
        }
        // Ceiling division with a floor of one page: 4 × 4 keys a page and 33 items give (33 + 15)
        // / 16 = 3 pages; an empty list gives 0, raised to 1.
        int totalPage = Math.max(1, (count + getMaxItemPerPage() - 1) / getMaxItemPerPage());
        int former = mTotalPage;
        mTotalPage = totalPage;
        // The first build is not reported; the page passed is the top index of the larger count,
        // so 3 to 4 pages reports (3, true) and 4 to 3 reports (3, false).
        if (former > 0 && former != totalPage && mOnAddPage != null) {
            boolean isAdd = totalPage > former;
            mOnAddPage.onAddOrDeletePage(isAdd ? totalPage - 1 : former - 1, isAdd);
        }
        // If the list shrank below the shown page, the layout moves back to the new last page.
        if (mCurrentPage > mTotalPage - 1) {
            snapToScreen(mTotalPage - 1);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers in any measure mode and gives every key exactly one
        // cell; a remainder of the integer division stays unused at the right and bottom.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int cellW = (width - getPaddingLeft() - getPaddingRight()) / mColCount;
        int cellH = (height - getPaddingTop() - getPaddingBottom()) / mRowCount;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(0, cellW), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, cellH), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getWidth();
        int cellW = (pageWidth - getPaddingLeft() - getPaddingRight()) / mColCount;
        int cellH = (getHeight() - getPaddingTop() - getPaddingBottom()) / mRowCount;
        int perPage = getMaxItemPerPage();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With 16 keys a page and 4 columns, child 21 is on page 1, index 5, so row 1, column
            // 1: left is one view width plus one cell, top one cell below the top padding.
            int page = i / perPage;
            int index = i % perPage;
            int left = page * pageWidth + getPaddingLeft() + (index % mColCount) * cellW;
            int top = getPaddingTop() + (index / mColCount) * cellH;
            child.layout(left, top, left + cellW, top + cellH);
        }
        // Snaps the scroll to the current page, for example after a resize, except during a settle
        // or a key drag, where it would end the animation or shift the page under the finger.
        if (mScroller.isFinished() && mDragView == null) {
            scrollTo(mCurrentPage * pageWidth, 0);
        }
    }

    // ------------------------------------------------------------------ paging

    /** Scrolls to page whichScreen (kept inside the pages there are). */
    public void snapToScreen(int whichScreen) {
        int page = Math.max(0, Math.min(whichScreen, Math.max(0, mTotalPage - 1)));
        int former = mCurrentPage;
        mCurrentPage = page;
        int dx = page * getWidth() - getScrollX();
        if (getWidth() > 0 && dx != 0) {
            // One millisecond per pixel, capped at 600: a 1080 px page takes 600 ms and a 200 px
            // settle 200 ms.
            mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx)));
            invalidate();
        }
        // Fires whenever the index changes, even if the view has no width yet and nothing scrolls.
        if (former != page && mOnPageChangedListener != null) {
            mOnPageChangedListener.onPage2Other(former, page);
        }
    }

    private void snapToDestination() {
        int width = getWidth();
        // Rounds the scroll to the nearest page: scrollX 500 on a 1080 px view gives (500 + 540) /
        // 1080 = 0.
        snapToScreen(width == 0 ? mCurrentPage : (getScrollX() + width / 2) / width);
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw; while the Scroller is active it applies the next position and
        // requests another frame until it finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a key is carried, every event is kept from the children so no key gets a click; a
        // lift seen here ends the drag at once.
        if (mDragView != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) endDrag();
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // A touch during a settle is claimed at once so the moving page can be caught.
                mBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // Only a mostly horizontal move beyond the touch slop starts a swipe, so taps,
                // long presses and vertical moves stay with the keys; mLastX restarts here so the
                // page does not jump by the slop.
                if (dx > mTouchSlop && dx > dy) {
                    mBeingDragged = true;
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) mScroller.abortAnimation();
                mDownX = mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragView != null) {
                    moveDrag(event.getX(), event.getY());
                } else {
                    // A finger moving left gives a positive delta and scrolls towards later pages;
                    // the target is held between the first and the last page.
                    int delta = (int) (mLastX - event.getX());
                    mLastX = event.getX();
                    int max = Math.max(0, (mTotalPage - 1) * getWidth());
                    int target = Math.max(0, Math.min(max, getScrollX() + delta));
                    scrollTo(target, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragView != null) {
                    endDrag();
                } else {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    // A fast fling right goes back a page and a fast fling left forward a page;
                    // anything slower settles on the nearest page.
                    if (velocityX > SNAP_VELOCITY && mCurrentPage > 0) {
                        snapToScreen(mCurrentPage - 1);
                    } else if (velocityX < -SNAP_VELOCITY && mCurrentPage < mTotalPage - 1) {
                        snapToScreen(mCurrentPage + 1);
                    } else {
                        snapToDestination();
                    }
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mBeingDragged = false;
                return true;
            default:
                return true;
        }
    }

    // ------------------------------------------------------------------ reorder drag

    private void startDrag(View tile) {
        mDragView = tile;
        mDragIndex = indexOfChild(tile);
        // Grab point in content coordinates: the finger's view x plus the scroll, minus the key's
        // left edge, which already holds its page offset.
        mDragOffsetX = mDownX + getScrollX() - tile.getLeft();
        mDragOffsetY = mDownY - tile.getTop();
        // Raises the key 8 dp and scales it up 10% so it shows above the others while carried.
        tile.setTranslationZ(8 * getResources().getDisplayMetrics().density);
        tile.setScaleX(1.1f);
        tile.setScaleY(1.1f);
        if (mOnEditModeListener != null) mOnEditModeListener.onEdit();
    }

    private void moveDrag(float x, float y) {
        View tile = mDragView;
        int width = getWidth();
        // Holding the tile at an edge turns the page.
        long now = System.currentTimeMillis();
        if (now - mLastEdgeTurn > EDGE_TURN_DELAY) {
            // An eighth of the width at each side: on a 1080 px view, x below 135 turns back and
            // above 945 turns forward, when such a page exists.
            if (x < width / 8f && mCurrentPage > 0) {
                mLastEdgeTurn = now;
                snapToScreen(mCurrentPage - 1);
            } else if (x > width * 7 / 8f && mCurrentPage < mTotalPage - 1) {
                mLastEdgeTurn = now;
                snapToScreen(mCurrentPage + 1);
            }
        }
        // At least 1 so the divisions below cannot divide by zero before the view has a size.
        int cellW = Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / mColCount);
        int cellH = Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / mRowCount);
        int column = Math.max(0, Math.min(mColCount - 1, (int) (x - getPaddingLeft()) / cellW));
        int row = Math.max(0, Math.min(mRowCount - 1, (int) (y - getPaddingTop()) / cellH));
        // On page 2 of 4 × 4, row 1, column 2 gives 32 + 4 + 2 = 38, lowered to the last child's
        // index when fewer keys exist, so holding past the end makes the key the last one.
        int target = Math.min(getChildCount() - 1, mCurrentPage * getMaxItemPerPage() + row * mColCount + column);
        if (target >= 0 && target != mDragIndex) {
            exchange(mDragIndex, target);
            // Moves the view without a layout request per step; the one requestLayout below
            // re-places all keys so the others make room.
            removeViewInLayout(tile);
            addViewInLayout(tile, target, tile.getLayoutParams(), true);
            mDragIndex = target;
            requestLayout();
            // The tile keeps its place under the finger until the new layout is done.
            post(() -> followFinger(tile, mLastX, y));
        }
        mLastX = x;
        followFinger(tile, x, y);
    }

    private void followFinger(View tile, float x, float y) {
        // A call posted before the drag ended does nothing, so a key that was already reset is not
        // moved again.
        if (tile != mDragView) return;
        // Finger's content position minus the grab offset minus the key's laid-out position, so it
        // must be worked out again after each layout that moves the key.
        tile.setTranslationX(x + getScrollX() - mDragOffsetX - tile.getLeft());
        tile.setTranslationY(y - mDragOffsetY - tile.getTop());
    }

    private void endDrag() {
        View tile = mDragView;
        mDragView = null;
        mDragIndex = -1;
        tile.setTranslationX(0);
        tile.setTranslationY(0);
        tile.setTranslationZ(0);
        tile.setScaleX(1f);
        tile.setScaleY(1f);
        // The scroll was not re-aligned during the drag, so it is settled on the current page's
        // edge here.
        snapToScreen(mCurrentPage);
        requestLayout();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Used when addView gets a key without layout params; the size here does not matter, since
        // onMeasure gives every key an exact cell.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public interface OnAddOrDeletePage {
        /** A page was added (isAdd) or removed; page is its index. */
        void onAddOrDeletePage(int page, boolean isAdd);
    }

    public interface OnPageChangedListener {
        /** The shown page changed from former to current. */
        void onPage2Other(int former, int current);
    }

    /**
     * Receives taps and, outside reorder mode, long presses; position is the key's child index at
     * the time of the touch.
     */
    public interface OnViewPageItemListener {
        void onItemClick(int position, View view);

        void onItemLongClick(int position, View view);
    }

    public interface OnEditModeListener {
        /** A tile was picked up to be moved. */
        void onEdit();
    }
}
