package com.calterex.csrmeshdemo2.data.model.devices;

/**
 * A remote control device.
 */
public class RemoteDevice extends Device {

    @Override
    public int getType() {
        return TYPE_REMOTE;
    }
}
