package com.galnorex.mesh.bean.respose;

public class FanStateResponse {
    public int deviceId;
    public int fanState; //00 = On, FF=Off
    public int fanSpeed; //00=low, FF=max
    public int lightEnabled; //00 = Off, FF=On
    /**
     * The parsers here never set lightSpeed; seq is byte 5.
     */
    public int lightSpeed; //00-FF
    public int seq;
}
