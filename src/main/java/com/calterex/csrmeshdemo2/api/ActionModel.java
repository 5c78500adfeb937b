package com.calterex.csrmeshdemo2.api;

import com.calterex.ixteno.ActionModelApi;
import com.calterex.ixteno.MeshAction;

import java.util.Calendar;

/**
 * Action model: stores a model command on a device to be run at a time, optionally repeated.
 * The device confirms with MeshResponseEvent ACTION_SENT ("DeviceIdSrc", "MESHREQUESTID"), or
 * TIMEOUT.
 */
public final class ActionModel {

    private ActionModel() {
    }

    /**
     * @param deviceId  the device.
     * @param actionId  the device's action slot.
     * @param action    the command to run.
     * @param startTime when to run it first.
     * @param repeatMs  time between runs in milliseconds, 0 for none.
     * @param repeats   how many times to run it again.
     * @return the request id.
     */
    public static int setAction(int deviceId, int actionId, MeshAction action, Calendar startTime,
                                int repeatMs, int repeats) {
        int requestId = ActionModelApi.setAction(deviceId, actionId, action, startTime, repeatMs, repeats);
        MeshLibraryManager.expect(requestId, MeshLibraryManager.MSG_ACTION_SENT, deviceId, null);
        return requestId;
    }
}
