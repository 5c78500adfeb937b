/*
 * Drives BackStackSupportFragment inside a bare FragmentActivity and counts the callbacks each
 * screen receives. The first test starts a detail screen over a list and then pops it. It checks
 * that the list is hidden and told it is invisible, becomes visible again after the pop, and runs
 * its lazy initialisation only once. The second test checks that after a screen pops the one above
 * it, its next start still hides it.
 */
package com.galnorex.mesh.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * start() opens a screen over the current one and pop() returns to it; the screen underneath is
 * hidden meanwhile and hears it is invisible, then visible again; its lazy load runs only once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackStackTest {

    public static class HostActivity extends FragmentActivity {
        /**
         * A fixed id for the container view, because the activity builds its layout in code with
         * no resource file; the started screen is expected to land in this same container.
         */
        static final int CONTAINER = 0x7f0b0001;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }
    }

    public static class Screen extends BackStackSupportFragment {
        /**
         * Counters for onLazyInitView, onSupportVisible and onSupportInvisible, which the tests
         * read after each step.
         */
        int lazyLoads, shown, hidden;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onLazyInitView(Bundle savedInstanceState) {
            lazyLoads++;
        }

        @Override
        public void onSupportVisible() {
            shown++;
        }

        @Override
        public void onSupportInvisible() {
            hidden++;
        }
    }

    @Test
    public void startThenPopReturnsToThePreviousScreen() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Screen list = new Screen();
        activity.getSupportFragmentManager().beginTransaction()
                .add(HostActivity.CONTAINER, list).commitNow();
        assertEquals(1, list.lazyLoads);
        assertEquals(1, list.shown);

        Screen detail = new Screen();
        list.start(detail);
        // start() and pop() finish through the main looper, so the looper is idled before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(detail.isAdded());
        assertTrue(list.isHidden());
        assertEquals(1, list.hidden);
        assertEquals(1, detail.shown);
        assertEquals(HostActivity.CONTAINER, detail.getId());

        detail.pop();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(detail.isAdded());
        assertFalse(list.isHidden());
        assertEquals(2, list.shown);
        // Still one: coming back into view must not run the lazy load again.
        assertEquals(1, list.lazyLoads);
        assertEquals(1, detail.hidden);
    }

    @Test
    public void aScreenThatClosedTheOneAboveItIsHiddenByItsNextStart() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Screen list = new Screen();
        activity.getSupportFragmentManager().beginTransaction()
                .add(HostActivity.CONTAINER, list).commitNow();
        list.start(new Screen());
        shadowOf(Looper.getMainLooper()).idle();
        list.pop(); // closes the screen above it
        shadowOf(Looper.getMainLooper()).idle();

        Screen detail = new Screen();
        list.start(detail);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(detail.isAdded());
        // The list must be hidden again, just as after its first start.
        assertTrue(list.isHidden());
    }
}
