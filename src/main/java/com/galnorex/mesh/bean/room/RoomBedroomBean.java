/*
 * Supplies the bedroom room type as a UnitBean: each method returns a fixed resource id, a string
 * for the name and drawables for on, off, selected-on, selected-off and edit views; it adds no
 * fields.
 */
package com.galnorex.mesh.bean.room;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

public class RoomBedroomBean extends UnitBean {

    public int getNameResource() {
        return R.string.type_room_bedroom;
    }

    public int getPowerOnViewResource() {
        return R.drawable.room_bedroom_on;
    }

    public int getPowerOffViewResource() {
        return R.drawable.room_bedroom_off;
    }

    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.room_selected_bedroom_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.room_selected_bedroom_off;
    }

    @Override
    public int getEditViewResource() {
        return R.drawable.room_edit_bedroom;
    }
}
