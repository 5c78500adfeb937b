/*
 * EventResponse fills this from 76 02 01 frames, state from the fourth byte.
 */
package com.galnorex.mesh.bean.respose;

public class DayLightSensorResponse {
    public int deviceId;
    //开关阀值,范围为1-10级，默认为1,1-6为白天，7-10为黑夜
    public int state;
}
