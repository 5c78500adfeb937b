package com.calterex.ixteno;

import com.calterex.internal.mesh_le.ByteUtils;

/**
 * A typed value of the Sensor and Actuator models. On the air a value is its type (the ordinal
 * of {@link SensorType}, two bytes) followed by its value bytes.
 */
public final class SensorValue
{
    /**
     * Sensor and actuator types. The ordinal is sent on the air, so the order must not change.
     */
    public enum SensorType
    {
        DESIRED_AIR_TEMPERATURE
    }

    private final SensorType type;

    private final byte[] value;

    private SensorValue(SensorType type, byte[] value)
    {
        this.type = type;
        this.value = value;
    }

    /**
     * A desired air temperature.
     *
     * @param celsius the temperature in degrees Celsius; sent in 1/32 kelvin, two bytes, low
     *                byte first
     */
    public static SensorValue desiredAirTemperature(float celsius)
    {
        int kelvin32 = Math.round((celsius + 273.15f) * 32);
        if (kelvin32 < 0 || kelvin32 > 0xFFFF)
        {
            throw new IllegalArgumentException("Temperature out of range.");
        }
        byte[] value = new byte[2];
        ByteUtils.writeInt(kelvin32, value, 0, 2, true);
        return new SensorValue(SensorType.DESIRED_AIR_TEMPERATURE, value);
    }

    /** The type and value as sent on the air. */
    byte[] toBytes()
    {
        byte[] bytes = new byte[2 + value.length];
        ByteUtils.writeInt(type.ordinal(), bytes, 0, 2, true);
        System.arraycopy(value, 0, bytes, 2, value.length);
        return bytes;
    }
}
