/*
 * Adds a check date and two battery balance bytes to the shared model id.
 */
package com.galnorex.mesh.bean.bootompop;

public class BatteryBalanceBean extends CommonBottomUiBean {

    public String checkDate;
    public byte batteryBalanceL;
    public byte batteryBalanceH;
}
