/*
 * A serializable holder of SIP login, proxy, location hierarchy and XML settings. Every string
 * starts out empty, so an unset field reads as "" and not null.
 */
package com.galnorex.mesh.roomdb.bean;

import java.io.Serializable;

public class IComParameterBean implements Serializable{

    /**
     * 默认显示暗码
     */
    public boolean keySipPinCode = false;
    /**
     * The default when nothing is assigned.
     */
    public int micValue = 1;

    public String proxyRealm = "";
    public String sipSwitch = "";

    public String user = "";
    public String pwd = "";
    public String sipProxyIP = "";

    public String group = "";
    public String local = "";
    public String building = "";
    public String unit = "";
    public String floor = "";
    public String family = "";

    public String xml = "";

}
