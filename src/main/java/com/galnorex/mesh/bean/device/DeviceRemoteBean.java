/*
 * Returns the remote's images and type name to UnitBean's getters as fixed ids, covering powered
 * on and off, selected on and off, and an edit image.
 */
package com.galnorex.mesh.bean.device;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

/**
 * The getters keep no state, so a remote unit's look depends only on which getter the caller picks
 * for its current power and selection.
 */
public class DeviceRemoteBean extends UnitBean {
    @Override
    public int getPowerOnViewResource() {
        return R.drawable.device_remote_on;
    }

    @Override
    public int getPowerOffViewResource() {
        return R.drawable.device_remote_off;
    }

    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.device_selected_remote_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.device_selected_remote_off;
    }


    @Override
    public int getNameResource() {
        return R.string.device_type_remote;
    }

    @Override
    public int getEditViewResource() {
        return R.drawable.device_edit_remote;
    }
}
