/*
 * Supplies fixed Android resource IDs for scene 10: a name string plus drawables for its on, off,
 * selected on, selected off and edit views.
 */
package com.galnorex.mesh.bean.scene;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

public class Scene10UnitBean extends UnitBean {

    @Override
    public int getNameResource() {
        return R.string.type_scene_10;
    }

    @Override
    public int getPowerOnViewResource() {
        return R.drawable.scene_10_on;
    }

    @Override
    public int getPowerOffViewResource() {
        return R.drawable.scene_10_off;
    }

    /**
     * Selected states point to their own drawables, so each must exist or this R reference fails
     * to compile.
     */
    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.scene_selected_10_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.scene_selected_10_off;
    }

    @Override
    public int getEditViewResource() {
        return R.drawable.scene_edit_10;
    }

}
