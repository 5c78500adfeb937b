/*
 * Network list row: name and pin, role and admin flags, a long home id and display flags; the
 * two-argument constructor sets only the name and pin.
 */
package com.galnorex.mesh.bean;

public class ItemNetworkBean {
    public boolean isSelected;
    public String name;
    public String pin;
    public int role;
    public boolean isShowOperator;
    public boolean isShowPin;
    public boolean isAdmin;
    public long homeID;

    public ItemNetworkBean(){}

    public ItemNetworkBean(String  name,String pin){
        this.name = name;
        this.pin = pin;
    }
}
