package com.galnorex.mesh.hardware;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

/**
 * One page of a firmware update: the page number, the command bytes sent for it and the target
 * device. Used as the key of its resend task in UpdateManager.
 */
public class UpdateBean {
    private int index;
    private byte[] beanBytes;
    private DeviceEntity deviceEntity;

    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getBeanBytes() {
        return beanBytes;
    }

    public void setBeanBytes(byte[] beanBytes) {
        this.beanBytes = beanBytes;
    }

    public DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    public void setDeviceEntity(DeviceEntity deviceEntity) {
        this.deviceEntity = deviceEntity;
    }
}
