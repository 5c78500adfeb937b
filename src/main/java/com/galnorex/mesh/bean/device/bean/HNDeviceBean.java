/*
 * Base class for every device bean in this package, holding the ID, type, name, icon and key
 * strings they all share. Each string starts empty, so a freshly built instance has no null
 * strings.
 */
package com.galnorex.mesh.bean.device.bean;

public class HNDeviceBean {
    public int deviceId;
    public int type;
    public String uuid = "";

    public String dhmKey = "";
    public String deviceHash = "";

    public int uuidHash = 0;

    public String name = "";
    public String passPhrase = "";
    public String appearanceShortname = "";
    public String icon = "";
}
