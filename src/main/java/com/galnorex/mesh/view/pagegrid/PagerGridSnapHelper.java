/*
 * Snap rules for a RecyclerView whose layout manager is a PagerGridLayoutManager; with any other
 * layout manager every method gives up and no snap happens. RecyclerView calls findSnapView and
 * calculateDistanceToFinalSnap when a drag settles, and findTargetSnapPosition on a fling. All
 * three work in pages, using the manager's page index, page count, distance to a page and page
 * size.
 */
package com.galnorex.mesh.view.pagegrid;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Makes a RecyclerView laid out by {@link PagerGridLayoutManager} stop on whole pages: a drag
 * settles on the nearest page, a fling moves to the next page in its direction (several pages when
 * the layout manager allows continuous scrolling).
 */
public class PagerGridSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // Returning {0, 0} means the view is already in place, so nothing moves.
        if (!(layoutManager instanceof PagerGridLayoutManager)) return new int[2];
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int position = manager.getPosition(targetView);
        // The distance is to the start of the page holding the view, not to the view itself, so
        // any item on a page snaps the whole page.
        return manager.distanceToPage(manager.getPageIndexOf(position));
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) return null;
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int page = manager.getCurrentPageIndex();
        View any = null;
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            if (child == null) continue;
            // The first attached child on the current page is returned; when no child is on it,
            // the last non-null child seen is used instead.
            if (manager.getPageIndexOf(manager.getPosition(child)) == page) return child;
            any = child;
        }
        return any;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) return RecyclerView.NO_POSITION;
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int pageCount = manager.getPageCount();
        // With no pages there is no position to fling to.
        if (pageCount == 0) return RecyclerView.NO_POSITION;
        boolean horizontal = manager.isHorizontal();
        int velocity = horizontal ? velocityX : velocityY;
        // The page whose start lies at or before the current offset.
        int current = manager.getCurrentPageIndex();
        int[] toCurrent = manager.distanceToPage(current);
        // A positive remaining distance means the current page's start is still ahead of the
        // offset, so the page before it is taken.
        if (toCurrent[0] + toCurrent[1] > 0) current--;
        int target;
        if (manager.isAllowContinuousScroll()) {
            int[] distance = calculateScrollDistance(velocityX, velocityY);
            int span = horizontal ? manager.getWidth() : manager.getHeight();
            // Whole pages the fling would travel, e.g. a distance of 2500 with a span of 1000
            // gives 2; a zero span gives 0.
            int pages = span == 0 ? 0 : (horizontal ? distance[0] : distance[1]) / span;
            // A forward fling moves at least one page. A backward fling of -2500 gives pages -2,
            // so min(0, -1) steps back one page; a short one of -300 gives 0 and settles on the
            // current page.
            target = velocity > 0 ? current + Math.max(1, pages) : current + Math.min(0, pages + 1);
        } else {
            // Without continuous scroll, a backward fling lands on the page found above, whose
            // start is at or before the offset.
            target = velocity > 0 ? current + 1 : current;
        }
        // Keeps the target within 0 to pageCount - 1.
        target = Math.max(0, Math.min(pageCount - 1, target));
        // An adapter position from page times page size, e.g. page 2 with a page size of 12 gives
        // 24.
        return target * manager.getOnePageSize();
    }
}
