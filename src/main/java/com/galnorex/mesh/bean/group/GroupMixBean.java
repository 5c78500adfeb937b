/*
 * Overrides the UnitBean getters to map the mixed group to fixed Android resources. Its name comes
 * from a type string rather than a device-type string, alongside five drawables for the on, off,
 * edit and selected views. Each getter returns a constant.
 */
package com.galnorex.mesh.bean.group;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

public class GroupMixBean extends UnitBean {


    @Override
    public int getNameResource() {
        return R.string.type_mix;
    }


    @Override
    public int getPowerOnViewResource() {
        return R.drawable.group_mix_on;
    }


    @Override
    public int getPowerOffViewResource() {
        return R.drawable.group_mix_off;
    }


    @Override
    public int getEditViewResource() {
        return R.drawable.group_edit_mix;
    }


    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.group_selected_mix_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.group_selected_mix_off;
    }
}
