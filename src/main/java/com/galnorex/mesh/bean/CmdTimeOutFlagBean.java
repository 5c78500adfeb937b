/*
 * Records per-device send state: deviceId stays -1 unless a constructor or caller sets it, and
 * isSendSuccess and isDelete both start false.
 */
package com.galnorex.mesh.bean;

public class CmdTimeOutFlagBean {
    public boolean isSendSuccess = false;
    public int deviceId = -1;
    public boolean isDelete = false;

    public CmdTimeOutFlagBean(){
    }

    public CmdTimeOutFlagBean(int deviceId){
        this.deviceId = deviceId;
    }

    public CmdTimeOutFlagBean(int deviceId,boolean isDelete){
        this.deviceId = deviceId;
        this.isDelete= isDelete;
    }
}
