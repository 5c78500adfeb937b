/*
 * Supplies the toilet room type as a UnitBean: each method returns a fixed resource id, a string
 * for the name and drawables for on, off, selected-on, selected-off and edit views; it adds no
 * fields.
 */
package com.galnorex.mesh.bean.room;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

public class RoomToiletBean extends UnitBean {

    public int getNameResource() {
        return R.string.type_room_toilet;
    }

    public int getPowerOnViewResource() {
        return R.drawable.room_toilet_on;
    }

    public int getPowerOffViewResource() {
        return R.drawable.room_toilet_off;
    }

    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.room_selected_toilet_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.room_selected_toilet_off;
    }

    @Override
    public int getEditViewResource() {
        return R.drawable.room_edit_toilet;
    }
}
