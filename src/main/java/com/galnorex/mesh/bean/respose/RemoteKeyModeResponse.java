/*
 * Holds mode flags for up to eight remote keys; EventResponse sets a flag true when that key's
 * byte in an EB 54 frame is zero.
 */
package com.galnorex.mesh.bean.respose;

public class RemoteKeyModeResponse {
    /**
     * 遥控器发送给网关建模类型的回复
     */
    public int deviceId;

    /**
     * 是否是Toggle模式，也就是是否可以正常使用遥控器 最大支持8路遥控器
     */
    public boolean[] isToggleModes = new boolean[8];

    public RemoteKeyModeResponse() {
        for (int i = 0; i < isToggleModes.length; i++) {
            isToggleModes[i] = false;
        }
    }
}
