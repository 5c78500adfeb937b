/*
 * One queued command: the raw request bytes, sent and block-received flags that start false,
 * progress positions that start at 0, and the target device id and entity.
 */
package com.galnorex.mesh.bean;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

/**
 * @Description: CommandIteration任务列表单个item数据bean
 * request，其中一条指令,未封包需要重新调用setDataBlock接口
 */
public class ScheduleCmdCollectionBean {
    public byte[] request;
    public boolean isNeedJudgeDataSended = true;
    public boolean MESSAGE_DATA_SENT = false;
    public boolean MESSAGE_RECEIVE_BLOCK_DATA = false;
    public int totalPosition = 0;
    public int currentPosition = 0;

    public int deviceId;
    public DeviceEntity deviceEntity;
}
