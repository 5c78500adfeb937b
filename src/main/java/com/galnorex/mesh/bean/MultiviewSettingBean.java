/*
 * Serializable settings for a multiview panel: display and format options for the whole screen,
 * then per-key detail such as the key id, colour and font. Every default is 0 except scBrightness
 * at 100 and buttonBeep at 1, and linkPageNames starts as an empty list.
 */
package com.galnorex.mesh.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultiviewSettingBean implements Serializable {

    public List<String> linkPageNames = new ArrayList<>();
    public int scBrightness = 100;//默认亮度大小100
    public int sleepTimer = 0;
    public int dateFormat = 0;//日期格式
    public int dayFormat = 0;//星期显示方式
    public int timeFormat = 0;//时间形式
    public int tempFormat = 0;//气温显示方式
    public int language = 0;
    public int buttonBeep = 1;

    /**
     * 详情数据
     */
    public int key_id = 0;
    public int brightness = 0;
    public int color_id = 0;
    public int r = 0;
    public int g = 0;
    public int b = 0;
    public int scCloseTimer = 0;//屏幕关闭所需要的时间
    public int font = 0;

    public int proximitySensor = 0;//滑动手掌
}
