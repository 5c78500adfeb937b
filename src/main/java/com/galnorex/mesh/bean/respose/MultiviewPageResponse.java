package com.galnorex.mesh.bean.respose;

public class MultiviewPageResponse {
    /*
     * id 表示设备硬件ID
     * state  表示处于哪个页面
     * 01  确认类型为简单触摸屏
     * 0x00~0xFD 表示所对应的页面序号
     * 0xfe 表示页面切换
     * 0xff 表示超时返回首个页面
     */
    public int PageIndex;
    //表示页面切换和超时返回首个页面设置为零
    public int state;
    /**
     * From B6 02 24 replies: PageIndex is byte 3 and state is byte 4, both unsigned.
     */
    public int deviceId;
}
