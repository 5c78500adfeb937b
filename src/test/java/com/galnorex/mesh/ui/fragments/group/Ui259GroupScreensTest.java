/*
 * Starts the control hub as a signed-in user, posts one RxBus event that asks for a screen, then
 * finds the attached fragment of the expected type and counts the pages of its view pager. Each
 * test builds its own activity through open, and the shared close step tears that activity down,
 * so every test must call open before it ends.
 */
package com.galnorex.mesh.ui.fragments.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galnorex.ble.R;
import com.galnorex.mesh.common.rxbusevent.RxEvents;
import com.galnorex.mesh.ui.activitys.AccountTest;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.galnorex.mesh.ui.fragments.device.DeviceAddToFragment;
import com.galnorex.mesh.utils.rxfamily.RxBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The group tab's edit and add-to screens open over the group list and show their pages. */
@RunWith(RobolectricTestRunner.class)
public class Ui259GroupScreensTest {

    private ActivityController<ControlMainActivity> hub;

    @After
    public void close() {
        // Releases the activity that open built by walking it through pause, stop and destroy.
        hub.pause().stop().destroy();
    }

    /** A group pop's edit opens the group edit screen: 48 group tiles on three pages. */
    @Test
    public void groupEditOpensWithItsPages() {
        assertEquals(3, pagesOf(open(new RxEvents.GroupItemEidtFrag()), GroupItemEditFragment.class));
    }

    /** The group flow's add-to opens the add-to screen: 48 tiles on three pages. */
    @Test
    public void groupAddToOpensWithItsPages() {
        assertEquals(3, pagesOf(open(new RxEvents.DeviceAddTo("fragment_type_group")), DeviceAddToFragment.class));
    }

    private ControlMainActivity open(Object event) {
        AccountTest.signedIn();
        hub = Robolectric.buildActivity(ControlMainActivity.class,
                new Intent().putExtra("main_control_init_index", 2)).setup();
        // Runs the main looper's pending tasks before the event is sent, so work posted while the
        // hub started is done; the second idle lets the requested screen attach.
        shadowOf(Looper.getMainLooper()).idle();
        RxBus.get().send(event);
        shadowOf(Looper.getMainLooper()).idle();
        return hub.get();
    }

    /**
     * Looks only at the activity's top-level fragments, not child fragments, and returns the
     * adapter count of the first match's viewPage pager.
     */
    private static int pagesOf(ControlMainActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return ((ViewPager) fragment.requireView().findViewById(R.id.viewPage)).getAdapter().getCount();
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }
}
