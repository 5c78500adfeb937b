/*
 * Drives a scene's screen through the gateway until a vertical socket's outlet is switched in its
 * pop, then reads the data point the cloud home holds for that socket. Both devices are put in
 * NortazoManager's static maps before the tile opens, and the pop is found through Robolectric's
 * latest popup window.
 */
package com.galnorex.mesh.managers;

import static com.galnorex.mesh.managers.HubScreens.click;
import static com.galnorex.mesh.managers.HubScreens.openTile;
import static com.galnorex.mesh.managers.HubScreens.pause;
import static com.galnorex.mesh.managers.HubScreens.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.ViewGroup;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.ble.R;
import com.galnorex.mesh.ui.activitys.ControlMainActivity;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scene's vertical socket set through the gateway from its pop on the scene's screen. */
@RunWith(RobolectricTestRunner.class)
public class Part63SceneVerticalSocketTest {

    @Before
    public void setUp() throws Exception {
        CloudHomeFixture.setUp();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        // The test sets this static flag to true, so it is put back to false for the tests that
        // run after it.
        NortazoManager.isOnline = false;
        CloudHomeFixture.tearDown();
    }

    /** The socket's outlet switched on in the pop is sent to it as data point 107, "01" (on) then "02". */
    @Test
    public void sceneVerticalSocketOutletIsSentAsItsDp() throws Exception {
        CloudHomeFixture.device(0x44, "Heater", "H1PPWVBX");
        CloudHomeFixture.device(0x30, "Gateway", "GW");
        // Each cloud device is keyed by its upper-cased node id. gatewayBean is overwritten on
        // every pass, so it ends as the last device in the home's list.
        for (DeviceBean d : CloudHomeFixture.home().getDeviceList()) {
            NortazoManager.allDeviceByNodeID.put(d.getNodeId().toUpperCase(), d);
            NortazoManager.gatewayBean = d;
        }
        NortazoManager.gatewayBean.setIsOnline(true);
        NortazoManager.isOnline = true;
        ControlMainActivity hub = openTile(3);
        // Taps leftIv, then removeDeviceTv, to reach the scene's device list; its first row is
        // tapped next.
        click(hub, R.id.leftIv);
        click(hub, R.id.removeDeviceTv);
        ((ViewGroup) top(hub).getView().findViewById(R.id.deviceViewPage)).getChildAt(0).performClick();
        // Lets the tap's work run before the pop is looked up.
        pause();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rightPowerIv).performClick();
        // Device 0 is read as the heater, the first device made. The wait ends once data point 107
        // appears on it.
        CloudHomeFixture.await(() -> CloudHomeFixture.home().getDeviceList().get(0).getDps().containsKey("107"));
        assertEquals("0102", CloudHomeFixture.home().getDeviceList().get(0).getDps().get("107"));
    }
}
