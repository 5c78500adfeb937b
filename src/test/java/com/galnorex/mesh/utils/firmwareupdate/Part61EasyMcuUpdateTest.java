/*
 * Checks that EasyMcuUpdate keeps parsing after datagrams too short to carry a command. A listener
 * records only the MCU versions it is given, and three datagrams from the device under update are
 * fed straight into onEvent. Exactly one version must be reported.
 */
package com.galnorex.mesh.utils.firmwareupdate;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The MCU update's handling of what the device being updated sends back. */
@RunWith(RobolectricTestRunner.class)
public class Part61EasyMcuUpdateTest {

    /** The device sends one-byte datagrams, then its MCU version: the version still reaches the screen. */
    @Test
    public void shortDatagramIsPassedOver() {
        // No start call is made, so only the response handling for the set device is exercised.
        EasyMcuUpdate update = new EasyMcuUpdate();
        DeviceEntity light = new DeviceEntity();
        light.setHardwareId(0x8001);
        update.setCurretDevice(light);
        List<String> versions = new ArrayList<>();
        update.setListener(new EasyMcuUpdate.Listener() {
            @Override public void onUpdateComplete() { }
            @Override public void onProcess(int process) { }
            @Override public void onMcuVersion(String version) { versions.add(version); }
            @Override public void onBleVersion(String version) { }
        });

        // The source id matches the light's hardware id, so every event comes from the device
        // under update.
        update.onEvent(received(0x8001, new byte[]{(byte) 0xA8}));
        update.onEvent(received(0x8001, new byte[]{(byte) 0xEB}));
        update.onEvent(received(0x8001, new byte[]{(byte) 0xEB, 0x35, 0x01}));

        // The two one-byte datagrams yield no version, and the three-byte one yields exactly one.
        assertEquals(1, versions.size());
    }

    /**
     * Wraps the octets in a DATA_RECEIVE_BLOCK event, under the same bundle keys the mesh events
     * use for the source id and the payload.
     */
    private static MeshResponseEvent received(int from, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putInt("DeviceIdSrc", from);
        bundle.putByteArray("DatagramOctets", data);
        return new MeshResponseEvent(MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK, bundle);
    }
}
