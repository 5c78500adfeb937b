package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.galnorex.ble.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class Part63SceneVerticalSocketMeshTest extends MeshGridFixture {

    /** Without a gateway, the socket's outlet switched on in a new scene's pop goes over the mesh as its outlet command. */
    @Test
    public void sceneVerticalSocketOutletIsSentOverTheMesh() throws Exception {
        device("Heater", "H1PPWVBX", 0x8004);
        openTab(3).findViewById(R.id.leftIv).performClick();
        pause();
        hub.findViewById(R.id.removeDeviceTv).performClick();
        pause();
        ViewGroup devices = hub.findViewById(R.id.deviceViewPage);
        waitUntil(() -> devices.getChildCount() == 1);
        devices.getChildAt(0).performClick();
        pause();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rightPowerIv).performClick();
        waitUntil(() -> !mesh.dataTo(0x8004).isEmpty());
        assertArrayEquals(new byte[]{0x51, 0x05, 0x01, 0x01, 0x01, 0x01, 0x00}, mesh.dataTo(0x8004).get(0));
    }

    /** The screens guard taps with the wall clock. */
    private static void pause() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(85);
        }
    }
}
