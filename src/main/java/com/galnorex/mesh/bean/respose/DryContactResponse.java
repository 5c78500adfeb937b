package com.galnorex.mesh.bean.respose;

public class DryContactResponse {
    /**
     * Mesh state is read signed, so 0xF0 arrives as -16; cloud replies store it unsigned as 240.
     */
    public int deviceId;
    /*
     * 开门状态 0是关 1是开
     *直流门磁的开门状态  0：关 1开 2断电（现在只有此设备才有）
     *干接点 0：开 1：关  0xf0 干接点或者PM2.5模块不在线  0x00 开启pm2.5
     */
    public int state;

    //干接点开关时的模式
    public int dryMode;
}
