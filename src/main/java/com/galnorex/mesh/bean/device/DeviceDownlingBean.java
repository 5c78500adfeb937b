/*
 * Supplies downlight images and a downlight name string to UnitBean's getters, with plain and
 * selected versions of the on and off images plus an edit image, each returned as a fixed id.
 */
package com.galnorex.mesh.bean.device;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

/**
 * Nothing is computed or stored, so a caller may ask any getter in any order and always gets the
 * same id back.
 */
public class DeviceDownlingBean extends UnitBean{

    @Override
    public int getPowerOnViewResource() {
        return R.drawable.device_downlight_on;
    }

    @Override
    public int getPowerOffViewResource() {
        return R.drawable.device_downlight_off;
    }

    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.device_selected_downlight_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.device_selected_downlight_off;
    }

    @Override
    public int getNameResource() {
        return R.string.device_type_downlight;
    }

    @Override
    public int getEditViewResource() {
        return R.drawable.device_edit_downlight;
    }
}
