package com.galnorex.mesh.bean.room;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

/**
 * Room type subclass of UnitBean. It holds no state, and each getter returns a fixed resource id.
 */
public class RoomPoolBean extends UnitBean {

    public int getNameResource() {
        return R.string.type_room_office;
    }

    public int getPowerOnViewResource() {
        return R.drawable.room_office_on;
    }

    public int getPowerOffViewResource() {
        return R.drawable.room_office_off;
    }

    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.room_selected_office_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.room_selected_office_off;
    }

    @Override
    public int getEditViewResource() {
        return R.drawable.room_edit_office;
    }
}
