package com.calterex.csrmeshdemo2.data.model.devices;

/**
 * A sensor device (its readings arrive per group through the StatusManager).
 */
public class SensorDevice extends Device {

    @Override
    public int getType() {
        return TYPE_SENSOR;
    }
}
