package com.galnorex.mesh.ui.activitys.tuya;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

/**
 * A row of the cloud test lists: one device or one group, whether it is checked and the on/off
 * state chosen for it. Starts unchecked and off.
 */
public class TestTuyaSceneBean {
    private DeviceBean deviceBeans;
    private GroupBean groupBeans;
    private boolean isSwitch = false;
    public boolean isChecked = false;

    public DeviceBean getDeviceBeans() {
        return deviceBeans;
    }

    public void setDeviceBeans(DeviceBean deviceBeans) {
        this.deviceBeans = deviceBeans;
    }

    public GroupBean getGroupBeans() {
        return groupBeans;
    }

    public void setGroupBeans(GroupBean groupBeans) {
        this.groupBeans = groupBeans;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    public void setSwitch(boolean isSwitch) {
        this.isSwitch = isSwitch;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
