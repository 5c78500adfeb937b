/*
 * Maps UnitBean's image and name getters onto LED strip ids: on, off, selected on, selected off,
 * the strip type name and the edit image.
 */
package com.galnorex.mesh.bean.device;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

/**
 * All six overrides return constants, so switching a unit between on, off and selected only
 * changes which getter is asked, never the id that getter returns.
 */
public class DeviceLedStripBean extends UnitBean{

    @Override
    public int getPowerOnViewResource() {
        return R.drawable.device_led_strip_on;
    }

    @Override
    public int getPowerOffViewResource() {
        return R.drawable.device_led_strip_off;
    }

    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.device_selected_led_strip_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.device_selected_led_strip_off;
    }

    @Override
    public int getNameResource() {
        return R.string.device_type_led_strip;
    }

    @Override
    public int getEditViewResource() {
        return R.drawable.device_edit_led_strip;
    }
}
