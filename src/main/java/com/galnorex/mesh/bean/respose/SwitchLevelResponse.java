/*
 * Plain holder for a device's reported channel, level, state and sequence; each int defaults to
 * zero.
 */
package com.galnorex.mesh.bean.respose;

public class SwitchLevelResponse {
    public int deviceId;
    public int state;
    public int channel;
    public int level;
    public int seq;
}
