/*
 * Supplies the living room type as a UnitBean: each method returns a fixed resource id, a string
 * for the name and drawables for on, off, selected-on, selected-off and edit views; it adds no
 * fields of its own.
 */
package com.galnorex.mesh.bean.room;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

public class RoomLivingBean extends UnitBean {

    public int getNameResource() {
        return R.string.type_room_living;
    }

    public int getPowerOnViewResource() {
        return R.drawable.room_living_room_on;
    }

    public int getPowerOffViewResource() {
        return R.drawable.room_living_room_off;
    }

    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.room_selected_living_room_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.room_selected_living_room_off;
    }

    @Override
    public int getEditViewResource() {
        return R.drawable.room_edit_living_room;
    }
}
