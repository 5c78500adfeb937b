/*
 * Filled from EB 48 frames with the third to fifth bytes, copied signed.
 */
package com.galnorex.mesh.bean.respose;

public class PowerExceptionResponse {
    public int deviceId;
    public int channel;
    //漏电流参数 1 是有开启2 是为关闭
    public int enable;
    public int pValue;
}
