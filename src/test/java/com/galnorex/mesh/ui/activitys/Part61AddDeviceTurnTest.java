package com.galnorex.mesh.ui.activitys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calterex.internal.mesh_le.MeshDevice;
import com.galnorex.mesh.managers.CloudHomeFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** #61: the search screen rebuilt (the tablet turned) while a device is being added. */
@RunWith(RobolectricTestRunner.class)
public class Part61AddDeviceTurnTest {

    private MeshDevice device;

    @Before
    public void setUp() throws Exception {
        device = AddDeviceTest.meshWithANewDevice();
    }

    @After
    public void tearDown() {
        CloudHomeFixture.tearDown();
    }

    /** Find 67: the old screen goes away without a crash while the device has not answered yet. */
    @Test
    public void screenTurnedWhileAddingIsRebuilt() throws Exception {
        device.silentToAssociation = true;
        NetworkSearchingActivity search = AddDeviceTest.addTheAdvertisedDevice(device);

        search.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isDestroyed());
    }
}
