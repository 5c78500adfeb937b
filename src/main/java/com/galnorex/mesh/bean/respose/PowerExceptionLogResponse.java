package com.galnorex.mesh.bean.respose;

public class PowerExceptionLogResponse {
    /**
     * Built from EB 49 replies; channel and errorCode are read signed.
     */
    public int deviceId;
    public int channel;
    /*
     *        1.错误类型 0x00 ： 无异常       1.错误类型 0x01 功率上限
     *        2.错误类型 0x02 ： 电压上限 3.错误类型 0x03 电压下限 0 x04 光耦继电器粘黏
     *        5.错误类型 0x05：硬件异常
     */
    public int errorCode;
}
