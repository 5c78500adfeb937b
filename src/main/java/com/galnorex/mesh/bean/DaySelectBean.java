/*
 * Pairs a day label with a selected flag; the no-argument constructor leaves it unselected with a
 * null name.
 */
package com.galnorex.mesh.bean;

public class DaySelectBean {
    public boolean isSelect = false;
    public String name;
    public DaySelectBean(){

    }
    public DaySelectBean(boolean isSelect, String name){
        this.isSelect = isSelect;
        this.name = name;
    }

}
