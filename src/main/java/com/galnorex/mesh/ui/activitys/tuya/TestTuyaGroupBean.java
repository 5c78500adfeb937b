/*
 * GroupBean subclass that adds a checked flag, readable as a public field or through its
 * accessors.
 */
package com.galnorex.mesh.ui.activitys.tuya;

import com.tuya.smart.sdk.bean.GroupBean;

public class TestTuyaGroupBean extends GroupBean {
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked = false;
}
