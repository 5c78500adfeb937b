package com.calterex.csrmeshdemo2.data.model.events;

import com.calterex.ixteno.MeshAction;

/**
 * One scheduled action of an event on one device: the device's mesh id, the action id the device
 * stores it under (deviceEventId, unique per device), when it runs first (milliseconds since the
 * epoch) and how often it repeats (milliseconds, 0 for once). The MeshAction is built just before
 * the action is sent and is not stored.
 */
public class DeviceEvent {

    private int deviceEventId;
    private int deviceId;
    private long time;
    private long repeatMls;
    private MeshAction meshAction;

    public int getDeviceEventId() {
        return deviceEventId;
    }

    public void setDeviceEventId(int deviceEventId) {
        this.deviceEventId = deviceEventId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getRepeatMls() {
        return repeatMls;
    }

    public void setRepeatMls(long repeatMls) {
        this.repeatMls = repeatMls;
    }

    public MeshAction getMeshAction() {
        return meshAction;
    }

    public void setMeshAction(MeshAction meshAction) {
        this.meshAction = meshAction;
    }
}
