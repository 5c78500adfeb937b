package com.calterex.csrmeshdemo2.data.model.devices.states;

/**
 * Last known light state of a light: its colour as 0xRRGGBB.
 */
public class ModelLightState {

    private final int color;

    public ModelLightState(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
