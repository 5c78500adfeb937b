/*
 * Power state, level and enabled flag for each of three panel channels; every value starts at 0 or
 * false.
 */
package com.galnorex.mesh.bean;

import java.io.Serializable;

public class PanelModeData implements Serializable {
    //开关
    public int powerStateFirst = 0;
    public int powerStateSecond;
    public int powerStateThird;

    //亮度
    public int levelFirst;
    public int levelSecond;
    public int levelThird;
    public boolean firstChannelEnabel;
    public boolean secondChannelEnabel;
    public boolean thirdChannelEnabel;
}
