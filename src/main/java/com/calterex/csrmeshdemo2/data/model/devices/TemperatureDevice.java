package com.calterex.csrmeshdemo2.data.model.devices;

/**
 * A heater or thermostat. isOn tells whether it was last known to be heating; false until the
 * device reported otherwise.
 */
public class TemperatureDevice extends Device {

    private boolean on;

    @Override
    public int getType() {
        return TYPE_TEMPERATURE;
    }

    public boolean isOn() {
        return on;
    }
}
