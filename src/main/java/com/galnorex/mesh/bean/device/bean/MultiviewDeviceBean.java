/*
 * Device bean adding a configuration flag that starts false and two data strings, bind and
 * multi-panel mode, that both start empty.
 */
package com.galnorex.mesh.bean.device.bean;

public class MultiviewDeviceBean extends HNDeviceBean {
    public boolean isConfig = false;
    public String bindData = "";
    public String multiPanelModeData = "";
}
