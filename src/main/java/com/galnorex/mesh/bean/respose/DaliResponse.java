package com.galnorex.mesh.bean.respose;

//级联灯广播状态
public class DaliResponse {
    /**
     * Built from EB 52 01 replies; state is byte 4, unsigned, so 0 to 255.
     */
    public int deviceId;
    //级联灯状态 0是关灯，其他是开灯
    public int state;
}
