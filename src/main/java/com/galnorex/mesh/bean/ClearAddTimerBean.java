/*
 * Five byte fields and no logic; the id and rc_index each come as a low and a high byte.
 */
package com.galnorex.mesh.bean;

/**
 * 封装删除添加时间轴使用到的rc_index
 * */
public class ClearAddTimerBean {
    public byte idLow;
    public byte idHigh;
    public byte rc_index_low;
    public byte rc_index_height;
    public byte sw_rb02_index;
}
