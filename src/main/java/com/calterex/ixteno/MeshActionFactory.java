package com.calterex.ixteno;

import android.graphics.Color;

import com.calterex.internal.mesh_le.ByteUtils;

/**
 * Makes {@link MeshAction}s: model commands a device stores and runs later. A payload is the
 * two-byte opcode (opcode and sub-opcode) followed by the command's parameters, the form the
 * Action model sends.
 */
public final class MeshActionFactory
{
    private MeshActionFactory()
    {
    }

    /**
     * Light model colour command.
     *
     * @param deviceId the device the action will run on
     * @param color    ARGB colour; alpha is the level
     * @param duration transition time, 0 to 65535
     * @param ack      whether the device acknowledges when the action runs
     */
    public static MeshAction LightModelApiSetRgb(int deviceId, int color, int duration, boolean ack)
    {
        ApiHelper.checkDeviceId(deviceId);
        if (duration < 0 || duration > 65535)
        {
            throw new IllegalArgumentException("duration field range is 0 to 65535");
        }
        byte[] payload = new byte[8];
        payload[0] = (byte) 0x8a;
        payload[1] = (byte) (ack ? 0x03 : 0x02);
        payload[2] = (byte) Color.alpha(color);
        payload[3] = (byte) Color.red(color);
        payload[4] = (byte) Color.green(color);
        payload[5] = (byte) Color.blue(color);
        ByteUtils.writeInt(duration, payload, 6, 2, true);
        return new MeshAction(payload);
    }

    /**
     * Power model command.
     *
     * @param deviceId the device the action will run on
     * @param state    the power state to set
     * @param ack      whether the device acknowledges when the action runs
     */
    public static MeshAction PowerModelApiSetState(int deviceId, PowerState state, boolean ack)
    {
        ApiHelper.checkDeviceId(deviceId);
        if (state == null)
        {
            throw new IllegalArgumentException("state can't be null.");
        }
        return new MeshAction(new byte[] { (byte) 0x89, (byte) (ack ? 0x01 : 0x00),
                (byte) state.ordinal() });
    }

    /**
     * Actuator model command setting a value.
     *
     * @param deviceId the device the action will run on
     * @param value    the typed value to set
     * @param ack      whether the device acknowledges when the action runs
     */
    public static MeshAction ActuatorModelApiSetValue(int deviceId, SensorValue value, boolean ack)
    {
        ApiHelper.checkDeviceId(deviceId);
        if (value == null)
        {
            throw new IllegalArgumentException("value can't be null.");
        }
        byte[] typed = value.toBytes();
        byte[] payload = new byte[2 + typed.length];
        payload[0] = (byte) 0x81;
        payload[1] = (byte) (ack ? 0x00 : 0x01);
        System.arraycopy(typed, 0, payload, 2, typed.length);
        return new MeshAction(payload);
    }
}
