/*
 * Maps scene 8 to Android resource IDs: a name string plus on, off, selected on, selected off and
 * edit drawables.
 */
package com.galnorex.mesh.bean.scene;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.UnitBean;

public class Scene8UnitBean extends UnitBean {

    @Override
    public int getNameResource() {
        return R.string.type_scene_8;
    }

    @Override
    public int getPowerOnViewResource() {
        return R.drawable.scene_8_on;
    }

    /**
     * Each referenced resource name carries the number 8, so copying this class for another scene
     * means changing all six references.
     */
    @Override
    public int getPowerOffViewResource() {
        return R.drawable.scene_8_off;
    }

    @Override
    public int getSelectPowerOnViewResource() {
        return R.drawable.scene_selected_8_on;
    }

    @Override
    public int getSelectPowerOffViewResource() {
        return R.drawable.scene_selected_8_off;
    }

    @Override
    public int getEditViewResource() {
        return R.drawable.scene_edit_8;
    }

}
