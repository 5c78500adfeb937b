/*
 * Names a floor and lists its rooms as UnitBean entries; both constructors leave rooms null until
 * a list is assigned.
 */
package com.galnorex.mesh.bean.room;

import com.galnorex.mesh.bean.UnitBean;

import java.util.List;

public class FloorBean {
    public String floorName;
    public List<UnitBean> rooms;

    public FloorBean() {
        super();
    }

    public FloorBean(String floorName) {
        super();
        this.floorName = floorName;
    }
}
