package com.calterex.csrmeshdemo2.data.model.devices.states;

import com.calterex.ixteno.PowerState;

/**
 * Last known power state of a device.
 */
public class ModelPowerState {

    private final PowerState state;

    public ModelPowerState(PowerState state) {
        this.state = state;
    }

    public PowerState getState() {
        return state;
    }
}
