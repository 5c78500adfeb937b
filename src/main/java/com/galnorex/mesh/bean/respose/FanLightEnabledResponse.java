/*
 * Filled from 7B 02 frames, taking bit 1 of the fourth byte.
 */
package com.galnorex.mesh.bean.respose;

public class FanLightEnabledResponse {
    public int deviceId;
    public int lightEnabled; // 0x00=disabled , 0x01=enabled
}
