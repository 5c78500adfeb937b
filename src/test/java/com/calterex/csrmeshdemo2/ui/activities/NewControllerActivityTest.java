/*
 * Opens the controllers section from the drawer and then its new-controller screen from the add
 * button, and advertises one controller on the test mesh. The heard list must then show a single
 * entry whose appearance type is the controller appearance.
 */
package com.calterex.csrmeshdemo2.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.devices.AppearanceDevice;
import com.calterex.csrmeshdemo2.data.model.devices.ScanDevice;
import com.galnorex.mesh.ui.fragments.MeshGridFixture;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A controller heard by the mesh library's new-controller screen is listed for the user to pick. */
public class NewControllerActivityTest extends MeshGridFixture {

    @Test
    public void controllerHeardIsListed() {
        MainActivityTest.place(MESH);
        MainActivity main = MainActivityTest.fromIntercom().get();
        ListView rows = main.findViewById(R.id.staticList);
        // The section constant serves as the row position, so it must match the controllers entry
        // in the drawer.
        rows.performItemClick(rows.getChildAt(MainActivity.SECTION_CONTROLLERS), MainActivity.SECTION_CONTROLLERS, 0);
        idle();
        main.findViewById(R.id.add_button).performClick();
        // Built from the intent the add button started, then idled so the screen's posted start-up
        // work runs before anything is advertised.
        NewControllerActivity add = Robolectric.buildActivity(NewControllerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();

        mesh.advertise(AppearanceDevice.CONTROLLER_APPEARANCE, "Remote"); // its id first, then its appearance
        ListView heard = add.findViewById(R.id.list);
        waitUntil(() -> heard.getCount() == 1);
        // The entry's appearance, read from its ScanDevice, must carry the same type that was
        // advertised.
        assertEquals(AppearanceDevice.CONTROLLER_APPEARANCE,
                ((ScanDevice) heard.getItemAtPosition(0)).appearance.getAppearanceType());
    }
}
