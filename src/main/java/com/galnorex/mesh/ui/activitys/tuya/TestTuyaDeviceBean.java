/*
 * Adds a public checked flag, with a getter and a setter, to the SDK DeviceBean; nothing else
 * changes.
 */
package com.galnorex.mesh.ui.activitys.tuya;

import com.tuya.smart.sdk.bean.DeviceBean;

public class TestTuyaDeviceBean extends DeviceBean {
    public boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
