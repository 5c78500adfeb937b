package com.galnorex.mesh.bean.respose;

//p9ms1caa 101 102 光照/温度/125
public class PirStateResponse {
    /**
     * Only the cloud path builds it, from byte 2 of the data point.
     */
    public int deviceId;
    //参数 0=无人 1=感应到人
    public int state;
}
