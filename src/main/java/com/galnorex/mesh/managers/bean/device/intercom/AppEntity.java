/*
 * Maps the app element of a device configuration document to ten text fields through XStream
 * aliases, so the field names match the XML tags exactly. It sits inside CpeEntity as its app
 * child. Every field is a String, so numbers such as the port override arrive as text and must be
 * parsed by the caller. Fields the document omits stay null.
 */
package com.galnorex.mesh.managers.bean.device.intercom;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The alias applies only once the XStream instance processes annotations for this class, either
 * explicitly or by autodetection; otherwise the element name falls back to the fully qualified
 * class name.
 */
@XStreamAlias(value = "app")
public class AppEntity {
    @XStreamAlias("node")
    private String node;

    @XStreamAlias("sendregister")
    private String sendregister;

    @XStreamAlias("user")
    private String user;

    @XStreamAlias("passwd")
    private String passwd;

    @XStreamAlias("realm")
    private String realm;

    /**
     * Kept as text even though it names a port, so an empty or non-numeric value passes through
     * unchanged.
     */
    @XStreamAlias("sip_port_override")
    private String sip_port_override;

    @XStreamAlias("building")
    private String building;

    @XStreamAlias("unit")
    private String unit;

    @XStreamAlias("floor")
    private String floor;

    @XStreamAlias("family")
    private String family;

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getSendregister() {
        return sendregister;
    }

    public void setSendregister(String sendregister) {
        this.sendregister = sendregister;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getSip_port_override() {
        return sip_port_override;
    }

    public void setSip_port_override(String sip_port_override) {
        this.sip_port_override = sip_port_override;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    @Override
    public String toString() {
        // Each value is quoted, so a missing field prints as node='null' rather than being
        // skipped.
        return "AppEntity{" +
                "node='" + node + '\'' +
                ", sendregister='" + sendregister + '\'' +
                ", user='" + user + '\'' +
                ", passwd='" + passwd + '\'' +
                ", realm='" + realm + '\'' +
                ", sip_port_override='" + sip_port_override + '\'' +
                ", building='" + building + '\'' +
                ", unit='" + unit + '\'' +
                ", floor='" + floor + '\'' +
                ", family='" + family + '\'' +
                '}';
    }
}
