package com.galnorex.mesh.bean.respose;

//回调添加定时之后的状态
public class AddTimerResponse {
    /**
     * Filled only from replies that start B6 02 02; state is byte 3, read signed.
     */
    public int deviceId;
    //0忙 1添加成功 2 失败 3版本不兼容失败 4保存失败
    public int state;
}
