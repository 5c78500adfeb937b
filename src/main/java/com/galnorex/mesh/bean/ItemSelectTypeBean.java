/*
 * Selectable row with an icon resource id and a name; the only constructor sets all three fields.
 */
package com.galnorex.mesh.bean;

/**
 * @Description: 重用类设备更多界面数据bean
 */
public class ItemSelectTypeBean {
    public boolean isSelect = false;
    public int iconResource;
    public String name;
    public ItemSelectTypeBean(boolean isSelect,int iconResource,String name){
        this.isSelect = isSelect;
        this.name = name;
        this.iconResource = iconResource;
    }
}
