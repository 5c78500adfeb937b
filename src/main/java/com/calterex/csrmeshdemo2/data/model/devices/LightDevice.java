package com.calterex.csrmeshdemo2.data.model.devices;

import com.calterex.csrmeshdemo2.data.model.devices.states.ModelLightState;
import com.calterex.csrmeshdemo2.data.model.devices.states.ModelPowerState;

/**
 * A light. Its last known light and power states are null until the light reported them.
 */
public class LightDevice extends Device {

    private ModelLightState lightState;
    private ModelPowerState powerState;

    @Override
    public int getType() {
        return TYPE_LIGHT;
    }

    public ModelLightState getLightState() {
        return lightState;
    }

    public ModelPowerState getPowerState() {
        return powerState;
    }
}
