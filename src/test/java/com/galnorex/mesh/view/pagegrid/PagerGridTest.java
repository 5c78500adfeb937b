package com.galnorex.mesh.view.pagegrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A 2 × 4 page grid (as on the scene and group screens) in a 400 × 200 list: cells are 100 × 100,
 * eight items a page, filled row by row, and pages follow to the right.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerGridTest {

    private int pageCount = -1;
    private int selectedPage = -1;

    @Test
    public void itemsGoOnTheirPageRowAndColumn() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        PagerGridLayoutManager manager = new PagerGridLayoutManager(2, 4, PagerGridLayoutManager.HORIZONTAL);
        manager.setPageListener(new PagerGridLayoutManager.PageListener() {
            @Override
            public void onPageSizeChanged(int pageSize) {
                pageCount = pageSize;
            }

            @Override
            public void onPageSelect(int pageIndex) {
                selectedPage = pageIndex;
            }
        });
        manager.setAllowContinuousScroll(false);
        list.setLayoutManager(manager);
        list.setAdapter(new NumberAdapter(20));
        PagerGridSnapHelper snapHelper = new PagerGridSnapHelper();
        snapHelper.attachToRecyclerView(list);
        layout(list);

        assertEquals(3, pageCount);
        assertEquals(0, selectedPage);
        assertCell(list, 0, 0, 0);
        assertCell(list, 5, 100, 100);   // second row, second column
        assertNull(list.findViewHolderForAdapterPosition(8)); // first item of page 2 is off screen

        list.scrollBy(400, 0);
        assertCell(list, 9, 100, 0);     // page 2, first row, second column
        assertCell(list, 15, 300, 100);  // last cell of page 2

        // A drag stopped a quarter into page 3 snaps back to the start of page 2.
        list.scrollBy(100, 0);
        View snapView = snapHelper.findSnapView(manager);
        assertEquals(1, manager.getPageIndexOf(list.getChildAdapterPosition(snapView)));
        assertArrayEquals(new int[]{-100, 0}, snapHelper.calculateDistanceToFinalSnap(manager, snapView));
        // A fling to the left from there goes on to page 3 (one page a fling), to its first item.
        assertEquals(16, snapHelper.findTargetSnapPosition(manager, 2000, 0));

        list.scrollToPosition(19);
        layout(list);
        assertEquals(2, selectedPage);
        assertCell(list, 19, 300, 0);    // page 3 holds items 16..19 in its first row
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 200);
    }

    private static void assertCell(RecyclerView list, int position, int left, int top) {
        View view = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals("left of item " + position, left, view.getLeft());
        assertEquals("top of item " + position, top, view.getTop());
        assertEquals(100, view.getWidth());
        assertEquals(100, view.getHeight());
    }

    private static class NumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int count;

        NumberAdapter(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(String.valueOf(position));
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
