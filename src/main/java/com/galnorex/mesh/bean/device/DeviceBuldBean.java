/*
 * Fills in UnitBean's image and name getters for bulb units by returning fixed ids: an on image
 * and an off image, selected forms of both, a bulb type name string and an edit image.
 */
package com.galnorex.mesh.bean.device;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

/**
 * Each getter returns a constant and reads no fields, so every call and every instance gives the
 * same ids.
 */
public class DeviceBuldBean extends UnitBean{

    @Override
    public int getPowerOnViewResource() {
        return R.drawable.device_bulb_on;
    }

    @Override
    public int getPowerOffViewResource() {
        return R.drawable.device_bulb_off;
    }

    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.device_selected_bulb_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.device_selected_bulb_off;
    }

    @Override
    public int getNameResource() {
        return R.string.device_type_bulb;
    }

    @Override
    public int getEditViewResource() {
        return R.drawable.device_edit_bulb;
    }
}
