/*
 * Drives the gateway-add flow with a wrong Wi-Fi password and checks that it ends in the failure
 * dialog with nothing kept, locally or in the cloud home. The setup and the screen walk are
 * GatewayAddTest's static helpers. tearDown undoes the cloud home fixture after each test.
 */
package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.CloudHomeFixture;
import com.galnorex.mesh.ui.activitys.gateway.GatewayConfigActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** J29, failure path (its own class: the mesh library's singletons live for one test JVM). */
@RunWith(RobolectricTestRunner.class)
public class GatewayAddFailureTest {

    private MeshDevice gateway;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayAddTest.resetGatewayInReach();
    }

    @After
    public void tearDown() {
        CloudHomeFixture.tearDown();
    }

    /** J29: with a wrong Wi-Fi password the gateway never joins; activation fails, the retry dialog shows, nothing is kept. */
    @Test
    public void wrongWifiPasswordEndsInTheFailDialog() throws Exception {
        GatewayConfigActivity config = GatewayAddTest.enterWifi(gateway, "wrong-pass");

        // idleFor moves the paused main looper's clock forward and runs every task due within 100
        // seconds, so the time-out fires without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100)); // the activation's time-out
        String failed = config.getString(R.string.dialog_title_ez_config_fail);
        AddDeviceTest.await(() -> shownTitle().equals(failed));
        // The success test expects a positive id here; -1 shows that the gateway was never given a
        // mesh id.
        assertEquals(-1, gateway.assignedId);
        assertNull(AddDeviceTest.stored());
        assertTrue(CloudHomeFixture.home().getDeviceList().isEmpty());
    }

    private static String shownTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing dialog, a hidden dialog or one without a TextView title all give the empty
        // string, so the await predicate can call equals without checking for null.
        View title = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.nameTv);
        return title instanceof TextView ? ((TextView) title).getText().toString() : "";
    }
}
