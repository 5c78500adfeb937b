package com.calterex.csrmeshdemo2.data.model.status;

/**
 * The temperature last reported for a group, in degrees Celsius; Double.MIN_VALUE while no
 * reading has arrived.
 */
public class TemperatureStatus {

    private double currentTemperature = Double.MIN_VALUE;

    public double getCurrentTemperature() {
        return currentTemperature;
    }
}
