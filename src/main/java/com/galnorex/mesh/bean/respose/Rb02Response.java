package com.galnorex.mesh.bean.respose;

public class Rb02Response {
    /**
     * From B0 02 replies; sw_type is byte 2 and state is byte 3, read signed.
     */
    public int deviceId;
    //断电保护 0：关 1：开 0x02：无变化
    public int state;
    //参数值
    public int sw_type;
}
