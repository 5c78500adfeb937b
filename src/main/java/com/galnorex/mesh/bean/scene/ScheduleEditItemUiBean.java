/*
 * Serializable holder of a display name and an icon resource ID, with no behaviour.
 */
package com.galnorex.mesh.bean.scene;

import java.io.Serializable;

public class ScheduleEditItemUiBean implements Serializable{
    public String name;
    public int iconOnResId;
}
