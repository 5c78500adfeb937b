/*
 * Row pairing an item name with the name of its chosen binding and a MulBindType; neither
 * constructor sets the MulBindType, so it starts null.
 */
package com.galnorex.mesh.bean;

import com.galnorex.mesh.roomdb.bean.MulBindType;

public class ItemRsibh5Bean {
    public String itemName;
    public String bindName;//选择bind的内容
    public MulBindType mulBindType;
    public ItemRsibh5Bean(){}
    public ItemRsibh5Bean(String  itemName,String bindName){
        this.itemName = itemName;
        this.bindName = bindName;
    }
}
