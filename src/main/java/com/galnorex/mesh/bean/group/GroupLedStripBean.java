/*
 * Overrides the UnitBean getters to map the LED strip group to fixed Android resources. It returns
 * a device-type string for the name and five drawables: powered on, powered off, edit, selected on
 * and selected off. Each getter returns a constant and keeps no state.
 */
package com.galnorex.mesh.bean.group;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

public class GroupLedStripBean extends UnitBean {


    @Override
    public int getNameResource() {
        return R.string.device_type_led_strip;
    }


    @Override
    public int getPowerOnViewResource() {
        return R.drawable.group_led_strip_on;
    }


    @Override
    public int getPowerOffViewResource() {
        return R.drawable.group_led_strip_off;
    }


    @Override
    public int getEditViewResource() {
        return R.drawable.group_edit_led_strips;
    }


    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.group_selected_led_strips_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.group_selected_led_strips_off;
    }
}
