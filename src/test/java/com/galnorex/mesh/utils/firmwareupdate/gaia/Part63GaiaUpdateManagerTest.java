/*
 * Checks that GaiaUpdateManager rejects a start whose target cannot be upgraded. It reports the
 * error state to the listener passed with that start, not to one from an earlier call. Two starts
 * go to the singleton, one with a target lacking a path and one with a null target, and each
 * recording listener must hold exactly its own single state.
 */
package com.galnorex.mesh.utils.firmwareupdate.gaia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The GAIA upgrade's answer to a target it cannot upgrade. */
@RunWith(RobolectricTestRunner.class)
public class Part63GaiaUpdateManagerTest {

    /** Each start whose target lacks a part reports it to the listener given with that start. */
    @Test
    public void incompleteTargetIsReportedToItsOwnListener() {
        // The target gets an activity and a Bluetooth device but no path, which makes it
        // incomplete.
        GaiaTarget noPath = new GaiaTarget();
        noPath.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        noPath.setBluetoothDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66"));
        List<STATE> first = new ArrayList<>();
        List<STATE> second = new ArrayList<>();

        GaiaUpdateManager.getInstance().start(noPath, recording(first));
        // The second start uses the same singleton, so a listener kept from the first call would
        // receive this state too.
        GaiaUpdateManager.getInstance().start(null, recording(second));

        assertEquals(Arrays.asList(STATE.ERROR_TARGET_INVALID), first);
        // Each list holds exactly one state, so neither start's error reached the other listener.
        assertEquals(Arrays.asList(STATE.ERROR_DEVICE_NULL), second);
    }

    /**
     * Returns a listener that appends every state it is given to the list, in order.
     */
    private static GaiaUpgradeListener recording(List<STATE> states) {
        return new GaiaUpgradeListener() {
            @Override public void onStateUpdate(STATE state) { states.add(state); }
            @Override public void onProgress(float progress) { }
            @Override public void onSuccess() { }
        };
    }
}
