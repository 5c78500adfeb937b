/*
 * Overrides the UnitBean getters to map the downlights group to fixed Android resources. It
 * returns a device-type string for the name and five drawables: powered on, powered off, edit,
 * selected on and selected off. Each getter returns a constant and keeps no state.
 */
package com.galnorex.mesh.bean.group;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

public class GroupDownlightsBean extends UnitBean {


    @Override
    public int getNameResource() {
        return R.string.device_type_downlight;
    }


    @Override
    public int getPowerOnViewResource() {
        return R.drawable.group_downlights_on;
    }


    @Override
    public int getPowerOffViewResource() {
        return R.drawable.group_downlights_off;
    }


    @Override
    public int getEditViewResource() {
        return R.drawable.group_edit_downlights;
    }


    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.group_selected_downlights_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.group_selected_downlights_off;
    }
}
