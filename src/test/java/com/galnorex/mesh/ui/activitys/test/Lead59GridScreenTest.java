/*
 * Checks that the two-line grid test screen holds 100 items but lays out only 8 child views in a
 * 400 by 200 box.
 */
package com.galnorex.mesh.ui.activitys.test;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two-line grid test screen shows its hundred items, eight to a page. */
@RunWith(RobolectricTestRunner.class)
public class Lead59GridScreenTest {

    @Test
    public void twoLineGridShowsItsItemsInPages() {
        TwoLineGridViewActivityTest activity = Robolectric.buildActivity(TwoLineGridViewActivityTest.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        grid.measure(0, 0);
        // Without this layout pass the grid would have no children; the 400 by 200 box holds one
        // page of 8 views, while the adapter still counts all 100.
        grid.layout(0, 0, 400, 200);

        assertEquals(100, grid.getAdapter().getItemCount());
        assertEquals(8, grid.getChildCount());
    }
}
