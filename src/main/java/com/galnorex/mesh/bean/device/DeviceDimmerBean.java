/*
 * Gives dimmer units their images and type name through UnitBean's getters, with each getter
 * returning one fixed id and none of them holding state.
 */
package com.galnorex.mesh.bean.device;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

/**
 * The four power getters form a grid of power state against selection, and each cell has its own
 * dimmer image, for example selected and off.
 */
public class DeviceDimmerBean extends UnitBean{
    @Override
    public int getPowerOnViewResource() {
        return R.drawable.device_dimmer_on;
    }

    @Override
    public int getPowerOffViewResource() {
        return R.drawable.device_dimmer_off;
    }

    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.device_selected_dimmer_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.device_selected_dimmer_off;
    }

    @Override
    public int getNameResource() {
        return R.string.device_type_dimmer;
    }
    @Override
    public int getEditViewResource() {
        return R.drawable.device_edit_dimmer;
    }
}
