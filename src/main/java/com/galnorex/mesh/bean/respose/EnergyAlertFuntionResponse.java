package com.galnorex.mesh.bean.respose;

public class EnergyAlertFuntionResponse {
    /**
     * Set from byte 2, unsigned, by both the mesh and cloud parsers.
     */
    public int deviceId;
    //参数 1开  0 关
    public int state;
}
