/*
 * Holds a thermostat dial's state: current and target temperature, which top selector is active,
 * and the chosen bottom index for mode and for fan speed. It also keeps a fan coil value that
 * starts at 2.
 */
package com.galnorex.mesh.bean.bootompop;

public class ThermostatBottomUiBean extends CommonBottomUiBean {
    public boolean isLeftVisiable = false;
    public int rightTvResId = 0;
    public boolean isOn;
    public int imageResOn;
    public String name;

    /**
     * Both temperatures start at 200 and are stored as plain ints.
     */
    public int currentTemperature = 200;
    public int targetTemperature = 200;

    /**
     * 温度盘上面默认什么都不选
     */
    public static final int TOP_NONE = -1;
    public static final int TOP_MODE = 0;
    public static final int TOP_FAN_SPEED = 1;
    /**
     * Starts at -1, equal to TOP_NONE, so no top selector is chosen at first.
     */
    public int topCurrentSelect = -1;
    public int modeBottomSelect = 0;
    public int fanSpeedBottomSelect = 0;


    /**
     * Index values for modeBottomSelect and fanSpeedBottomSelect, which both start at BOTTOM_1
     * (0).
     */
    public static final int BOTTOM_1 = 0;
    public static final int BOTTOM_2 = 1;
    public static final int BOTTOM_3 = 2;
    public static final int BOTTOM_4 = 3;

    public int temperatureFanCoil = 2;

    @Override
    public String toString() {
        // Prints every field declared in this class, but not the inherited modelId.
        return "ThermostatBottomUiBean{" +
                "isOn=" + isOn +
                ", isLeftVisiable=" + isLeftVisiable +
                ", rightTvResId=" + rightTvResId +
                ", imageResOn=" + imageResOn +
                ", name='" + name + '\'' +
                ", currentTemperature=" + currentTemperature +
                ", targetTemperature=" + targetTemperature +
                ", topCurrentSelect=" + topCurrentSelect +
                ", modeBottomSelect=" + modeBottomSelect +
                ", fanSpeedBottomSelect=" + fanSpeedBottomSelect +
                ", temperatureFanCoil=" + temperatureFanCoil +
                '}';
    }
}
