/*
 * The scroll position is kept as a pixel offset along the paging direction in mOffsetX or
 * mOffsetY. onLayoutChildren and the scroll methods change that offset, keep it between 0 and the
 * start of the last page, and call fill to rebuild only the cells that cross the view. The page
 * count is reported to the listener after each layout. The page index is reported after each
 * layout and when scrolling goes idle, in both cases only when it differs from the last one sent.
 * flag2 is static, so one held item stops scrolling in every instance.
 */
package com.galnorex.mesh.view.pagegrid;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out in pages of rows × columns. Within a page items fill a row from left to right,
 * then the next row; pages follow each other to the right (HORIZONTAL) or downwards (VERTICAL).
 * Each cell is the page's width / columns by its height / rows. Use with {@link PagerGridSnapHelper}
 * to stop on whole pages. The PageListener hears the page count whenever it changes and the page
 * index whenever scrolling settles on another page.
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    /**
     * False while an item is held for dragging (set by the adapter on a long press): the pages do
     * not scroll under the finger then. The next layout pass, which follows the drop, sets it back.
     */
    public static boolean flag2 = true;

    private final int mRows;
    private final int mColumns;
    private final int mOrientation;
    /**
     * Items per page, with rows and columns each clamped to at least 1.
     */
    private final int mOnePageSize;

    /**
     * Pixel distance from the content start; only the field along the orientation ever becomes
     * non-zero.
     */
    private int mOffsetX = 0;
    private int mOffsetY = 0;
    private boolean mAllowContinuousScroll = true;
    private PageListener mPageListener;
    /**
     * Both start at -1 so the first count (even 0) and the first page are always reported.
     */
    private int mLastPageCount = -1;
    private int mLastPageIndex = -1;
    /**
     * Reused for each child's decoration insets in fill.
     */
    private final Rect mInsets = new Rect();

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        mRows = Math.max(1, rows);
        mColumns = Math.max(1, columns);
        mOrientation = orientation;
        mOnePageSize = mRows * mColumns;
    }

    public void setPageListener(PageListener pageListener) {
        mPageListener = pageListener;
        // A listener set after a layout gets the last count and page at once; before any layout
        // nothing is sent.
        if (mPageListener != null && mLastPageCount >= 0) {
            mPageListener.onPageSizeChanged(mLastPageCount);
            // The page index can still be -1 when the only count seen so far was 0, because no
            // page is dispatched then.
            mPageListener.onPageSelect(Math.max(mLastPageIndex, 0));
        }
    }

    /** Whether one fling may carry over several pages (true) or only to the next one (false). */
    public void setAllowContinuousScroll(boolean allowContinuousScroll) {
        mAllowContinuousScroll = allowContinuousScroll;
    }

    boolean isAllowContinuousScroll() {
        return mAllowContinuousScroll;
    }

    // ------------------------------------------------------------------ geometry

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int pageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    int getPageCount() {
        int count = getItemCount();
        // Ceiling division: 10 items at 2 × 3 per page give (10 + 5) / 6 = 2 pages.
        return count == 0 ? 0 : (count + mOnePageSize - 1) / mOnePageSize;
    }

    int getOnePageSize() {
        return mOnePageSize;
    }

    boolean isHorizontal() {
        return mOrientation == HORIZONTAL;
    }

    /** Page holding the item at position. */
    int getPageIndexOf(int position) {
        return position / mOnePageSize;
    }

    /** Scroll offset along the paging direction. */
    private int offset() {
        return mOrientation == HORIZONTAL ? mOffsetX : mOffsetY;
    }

    private int pageSpan() {
        return mOrientation == HORIZONTAL ? pageWidth() : pageHeight();
    }

    /** Page whose start is nearest to the current offset. */
    int getCurrentPageIndex() {
        int span = pageSpan();
        if (span <= 0) return 0;
        // Rounds to the nearest page start, then caps at the last page. With a span of 1000, an
        // offset of 499 gives page 0 and 500 gives page 1. With no pages the cap is max(0, -1) =
        // 0.
        return Math.min(Math.max(0, getPageCount() - 1), (offset() + span / 2) / span);
    }

    /** Distance (x, y) from the current offset to the start of pageIndex. */
    int[] distanceToPage(int pageIndex) {
        int[] d = new int[2];
        if (mOrientation == HORIZONTAL) {
            // Negative when the page lies before the current offset; the component across the
            // orientation stays 0.
            d[0] = pageIndex * pageWidth() - mOffsetX;
        } else {
            d[1] = pageIndex * pageHeight() - mOffsetY;
        }
        return d;
    }

    /** Left/top of the cell of position, in content coordinates (scroll offset not applied). */
    private int cellLeft(int position) {
        int page = position / mOnePageSize;
        // With 3 columns and 6 per page, position 8 is on page 1, column (8 % 6) % 3 = 2, so its
        // left edge is padding + pageWidth + 2 × (pageWidth / 3). The integer cell width can leave
        // a few pixels unused at the far edge.
        int column = (position % mOnePageSize) % mColumns;
        int pageStart = mOrientation == HORIZONTAL ? page * pageWidth() : 0;
        return getPaddingLeft() + pageStart + column * (pageWidth() / mColumns);
    }

    private int cellTop(int position) {
        int page = position / mOnePageSize;
        // Same example: row (8 % 6) / 3 = 0.
        int row = (position % mOnePageSize) / mColumns;
        int pageStart = mOrientation == VERTICAL ? page * pageHeight() : 0;
        return getPaddingTop() + pageStart + row * (pageHeight() / mRows);
    }

    // ------------------------------------------------------------------ layout

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pre-layout passes are skipped, so no predictive item animations are prepared.
        if (state.isPreLayout()) return;
        // Any layout, including the one after a drop, gives scrolling back.
        flag2 = true;
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mOffsetX = mOffsetY = 0;
            dispatchPageCount();
            return;
        }
        // Before the view has a size nothing is laid out and the offset is kept; this also keeps
        // fill from dividing by a zero span.
        if (pageWidth() <= 0 || pageHeight() <= 0) return;
        // Keep the offset inside the pages that are left.
        mOffsetX = Math.max(0, Math.min(mOffsetX, maxOffsetX()));
        mOffsetY = Math.max(0, Math.min(mOffsetY, maxOffsetY()));
        fill(recycler);
        dispatchPageCount();
        dispatchPageSelect();
    }

    private int maxOffsetX() {
        // Start of the last page; Math.max keeps it 0 when there are no pages.
        return mOrientation == HORIZONTAL ? Math.max(0, (getPageCount() - 1) * pageWidth()) : 0;
    }

    private int maxOffsetY() {
        return mOrientation == VERTICAL ? Math.max(0, (getPageCount() - 1) * pageHeight()) : 0;
    }

    /** Lays out the items of the pages that cross the visible area; the others are recycled. */
    private void fill(RecyclerView.Recycler recycler) {
        // Every child goes to scrap first, so the views re-added below are reused and those left
        // in scrap are recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int span = pageSpan();
        // Pages that cross the visible range. An offset of 1500 with a span of 1000 gives pages 1
        // to min(count - 1, 2499 / 1000 = 2).
        int firstPage = offset() / span;
        int lastPage = Math.min(getPageCount() - 1, (offset() + span - 1) / span);
        int cellW = pageWidth() / mColumns;
        int cellH = pageHeight() / mRows;
        int from = firstPage * mOnePageSize;
        int to = Math.min(getItemCount(), (lastPage + 1) * mOnePageSize);
        for (int position = from; position < to; position++) {
            int left = cellLeft(position) - mOffsetX;
            int top = cellTop(position) - mOffsetY;
            // Skips cells whose rectangle lies wholly outside the view's bounds; padding is not
            // excluded here.
            if (left >= getWidth() || left + cellW <= 0 || top >= getHeight() || top + cellH <= 0) {
                continue;
            }
            View view = recycler.getViewForPosition(position);
            addView(view);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            calculateItemDecorationsForChild(view, mInsets);
            // Room left in the cell after margins and decorations. It is measured EXACTLY so the
            // child fills its cell, and negative values become 0.
            int widthUsed = cellW - (lp.leftMargin + lp.rightMargin + mInsets.left + mInsets.right);
            int heightUsed = cellH - (lp.topMargin + lp.bottomMargin + mInsets.top + mInsets.bottom);
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, widthUsed), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, heightUsed), View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(view, left, top, left + cellW, top + cellH);
        }
        // The scrap list is copied because recycling a scrapped view removes it from that list.
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    // ------------------------------------------------------------------ scrolling

    @Override
    public boolean canScrollHorizontally() {
        // flag2 at false stops scrolling in either orientation.
        return mOrientation == HORIZONTAL && flag2;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL && flag2;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps to the valid range and returns only what was used. From 900 with dx 300 and a
        // maximum of 1000, 100 is consumed, which tells RecyclerView the edge was hit.
        int target = Math.max(0, Math.min(mOffsetX + dx, maxOffsetX()));
        int consumed = target - mOffsetX;
        // Nothing moved, so the refill is skipped.
        if (consumed == 0) return 0;
        mOffsetX = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(mOffsetY + dy, maxOffsetY()));
        int consumed = target - mOffsetY;
        if (consumed == 0) return 0;
        mOffsetY = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Pages passed during a fling are not reported, only the one scrolling stops near.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            dispatchPageSelect();
        }
    }

    /** Jumps to the page holding position. */
    @Override
    public void scrollToPosition(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= getItemCount()) return;
        int page = getPageIndexOf(position);
        if (mOrientation == HORIZONTAL) {
            // Only sets the offset to the page start; the requested layout clamps it and refills.
            mOffsetX = page * pageWidth();
        } else {
            mOffsetY = page * pageHeight();
        }
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        androidx.recyclerview.widget.LinearSmoothScroller scroller =
                new androidx.recyclerview.widget.LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected int getHorizontalSnapPreference() {
                        return SNAP_TO_START;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        return SNAP_TO_START;
                    }
                };
        // Aims at the first item of the target page, and SNAP_TO_START lines that item's start up
        // with the start of the view.
        scroller.setTargetPosition(getPageIndexOf(position) * mOnePageSize);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int[] d = distanceToPage(getPageIndexOf(targetPosition));
        // Only the direction (-1, 0 or 1 per axis) is given; the scroller keeps moving that way
        // until the target view is laid out.
        return new PointF(Integer.signum(d[0]), Integer.signum(d[1]));
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOffsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        // Across the paging direction the range equals the extent, so no scrolling shows on that
        // axis.
        return mOrientation == HORIZONTAL ? getPageCount() * pageWidth() : pageWidth();
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return pageWidth();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mOffsetY;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mOrientation == VERTICAL ? getPageCount() * pageHeight() : pageHeight();
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return pageHeight();
    }

    // ------------------------------------------------------------------ listener

    private void dispatchPageCount() {
        int count = getPageCount();
        if (count != mLastPageCount) {
            mLastPageCount = count;
            if (mPageListener != null) mPageListener.onPageSizeChanged(count);
        }
    }

    private void dispatchPageSelect() {
        // With no pages nothing is sent and the last index is kept.
        if (getPageCount() == 0) return;
        int page = getCurrentPageIndex();
        if (page != mLastPageIndex) {
            mLastPageIndex = page;
            if (mPageListener != null) mPageListener.onPageSelect(page);
        }
    }

    /**
     * Both callbacks are called only by the dispatch methods, and by setPageListener when it
     * replays the last values.
     */
    public interface PageListener {
        /** The number of pages changed to pageSize. */
        void onPageSizeChanged(int pageSize);

        /** Scrolling settled on page pageIndex. */
        void onPageSelect(int pageIndex);
    }
}
