/*
 * EventResponse fills this from 79 02 05 frames, state from the fourth byte.
 */
package com.galnorex.mesh.bean.respose;

//窗帘的状态，开关还是停止
public class CurtainMsgResponse {
    public int deviceId;
    // 0：不是控制开关，1：开，2：关，3：停
    public int state;
}
