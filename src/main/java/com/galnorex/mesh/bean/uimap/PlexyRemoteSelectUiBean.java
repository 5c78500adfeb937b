package com.galnorex.mesh.bean.uimap;

import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

public class PlexyRemoteSelectUiBean {

    /** The image res on. */
    public int imageResOn;

    /** The name. */
    public String name;

    /** The type. */
    public String type;

    /** The entity. */
    public DeviceEntity entity;

    /**
     * Defaults to false, so each bean starts out unselected.
     */
    public boolean isSelected;
}
