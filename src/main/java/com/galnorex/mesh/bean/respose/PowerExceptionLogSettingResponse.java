/*
 * Filled from EB 47 frames with the third to fifth bytes, copied signed.
 */
package com.galnorex.mesh.bean.respose;

public class PowerExceptionLogSettingResponse {
    public int deviceId;
    public int channel;
    //设置是否优先主网或者网关上传异常日志
    public int enable;
    // 优先主网或者网关上传异常日志
    public int pValue;
}
