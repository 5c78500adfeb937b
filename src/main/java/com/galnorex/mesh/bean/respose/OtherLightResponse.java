package com.galnorex.mesh.bean.respose;

public class OtherLightResponse {
    /**
     * Built from 87 03 replies, using the three unsigned bytes after the prefix.
     */
    public int deviceId;
    //数据包的序列号
    public int dataSeq;
    //开灯状态的, 0=开，其余关
    public int state;
    //亮度0-255
    public int level;
}
