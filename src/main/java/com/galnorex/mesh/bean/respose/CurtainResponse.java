package com.galnorex.mesh.bean.respose;

public class CurtainResponse {
    /**
     * Built from 7A 01 replies; state is byte 2, read signed, so 0xFF gives -1.
     */
    public int deviceId;
    //参数 0=关 1=停 2=开
    public int state;
}
