package com.calterex.csrmeshdemo2.data.model.devices;

/**
 * The appearance an unassociated device announces during discovery, with its short name. The
 * appearance arrives as bytes, most significant first; getAppearanceType gives its value, which
 * the *_APPEARANCE constants (Bluetooth GAP appearance values) classify.
 */
public class AppearanceDevice {

    /** A phone or another controller (GAP "Generic Phone"). */
    public static final int CONTROLLER_APPEARANCE = 0x0040;
    /** A light (GAP "Generic Light Fixtures"). */
    public static final int LIGHT_APPEARANCE = 0x07C0;
    /** A heater (GAP "Generic Heating"). */
    public static final int HEATER_APPEARANCE = 0x0D00;
    /** A sensor (GAP "Generic Sensor"). */
    public static final int SENSOR_APPEARANCE = 0x0540;

    private final byte[] appearance;
    private final String shortName;

    public AppearanceDevice(byte[] appearance, String shortName) {
        this.appearance = appearance;
        this.shortName = shortName;
    }

    /**
     * The appearance value: the bytes read most significant first (at most four), 0 for none.
     */
    public int getAppearanceType() {
        int value = 0;
        if (appearance != null) {
            for (int i = 0; i < Math.min(appearance.length, 4); i++) {
                value = (value << 8) | (appearance[i] & 0xFF);
            }
        }
        return value;
    }

    public String getShortName() {
        return shortName;
    }
}
