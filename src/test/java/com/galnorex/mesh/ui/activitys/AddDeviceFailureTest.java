/*
 * Drives the add-device flow with a mesh device that never answers association, then checks that
 * the search screen's dialog shows the single_failed title, that the device's assignedId is still
 * -1, and that neither the local repository nor the cloud home holds a device. Setup and the flow
 * come from AddDeviceTest's static helpers.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.CloudHomeFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J28, failure path (its own class: the mesh library's singletons live for one test JVM). */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceFailureTest {

    private MeshDevice device;

    @Before
    public void setUp() throws Exception {
        device = AddDeviceTest.meshWithANewDevice();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when an assertion fails.
        CloudHomeFixture.tearDown();
    }

    /** J28: a device that does not answer association is offered a retry, and kept nowhere. */
    @Test
    public void failedAssociationOffersRetryAndKeepsNothing() throws Exception {
        // Set before the flow starts so that association is never answered.
        device.silentToAssociation = true;
        NetworkSearchingActivity search = AddDeviceTest.addTheAdvertisedDevice(device);

        String failed = search.getString(R.string.single_failed);
        // Polls the main looper for up to 60 seconds until the failure dialog's title matches.
        AddDeviceTest.await(() -> shownTitle().equals(failed));
        assertEquals(-1, device.assignedId);
        assertNull(AddDeviceTest.stored());
        assertTrue(CloudHomeFixture.home().getDeviceList().isEmpty());
    }

    private static String shownTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives a null title when there is no dialog or it is hidden.
        View title = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.nameTv);
        // Returns an empty string rather than null, so the equals call in the await condition
        // cannot throw.
        return title instanceof TextView ? ((TextView) title).getText().toString() : "";
    }
}
