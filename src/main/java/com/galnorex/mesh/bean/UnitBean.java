/*
 * Base for device and group list items: it holds the DeviceEntity and the power and selection
 * flags, while each subclass supplies resource ids for its name, its power on and off views, their
 * selected variants and its edit view. The two static factories turn an icon string into the
 * subclass that supplies those resources.
 */
package com.galnorex.mesh.bean;

import com.galnorex.mesh.bean.device.DeviceBuldBean;
import com.galnorex.mesh.bean.device.DeviceDimmerBean;
import com.galnorex.mesh.bean.device.DeviceDownlingBean;
import com.galnorex.mesh.bean.device.DeviceLedStripBean;
import com.galnorex.mesh.bean.device.DeviceRemoteBean;
import com.galnorex.mesh.bean.device.DeviceSwitchBean;
import com.galnorex.mesh.bean.group.GroupBulbsBean;
import com.galnorex.mesh.bean.group.GroupDimmersBean;
import com.galnorex.mesh.bean.group.GroupDownlightsBean;
import com.galnorex.mesh.bean.group.GroupLedStripBean;
import com.galnorex.mesh.bean.group.GroupMixBean;
import com.galnorex.mesh.bean.group.GroupSwitchBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

public abstract class UnitBean {
    private DeviceEntity deviceEntity;
    public boolean isPowerOn = false;
    public boolean isSelect = false;

    public DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }

    public void setDeviceEntity(DeviceEntity deviceEntity) {
        this.deviceEntity = deviceEntity;
    }


    /**
     * Each abstract getter returns an int resource id specific to the subclass.
     */
    public abstract int getNameResource();
    public abstract int getPowerOnViewResource();
    public abstract int getPowerOffViewResource();
    public abstract int getSelectPowerOnViewResource();
    public abstract int getSelectPowerOffViewResource();
    public abstract int getEditViewResource();

    /**
     * Trims the icon and matches it exactly and case-sensitively against known model strings; a
     * null argument throws NullPointerException at trim. For example, " RB02 " trims to "RB02" and
     * yields a DeviceRemoteBean, while "rb02" matches no case.
     */
    public static UnitBean getDeviceBeanByIcon(String deviceIcon) {
        String iconStr = deviceIcon.trim();
        UnitBean tempBean = null;
        switch (iconStr) {
            case "RGBCW":
            case "IE-RGBCW":
            case "KB12RGBD":
            case "KB12RGBG":
            case "KB9TWG":
            case "KB8RGBG":
            case "KB8TWG":
            case "DNLT11W":
                tempBean = new DeviceDownlingBean();
                break;
            case "LAMP7W-H":
                tempBean = new DeviceBuldBean();
                break;
            case "DM300BH":
            case "D350B":
            case "D300IB2":
            case "D350B-H":
            case "D300IB-H":
            case "D300IB":
                tempBean = new DeviceDimmerBean();
                break;
            case "S350B":
            case "S350B-H":
            case "S2400IB2":
            case "S2400IB-H":
                tempBean = new DeviceSwitchBean();
                break;
            case "RB02":
                tempBean = new DeviceRemoteBean();
                break;
            case "STRIP5M-H":
            case "KW36RGBS":
            case "C2AB":
            case "KB36RGBS":
                tempBean = new DeviceLedStripBean();
                break;
            // Unknown models fall back to DeviceBuldBean, the same class as LAMP7W-H, so this
            // method never returns null.
            default:
                tempBean = new DeviceBuldBean();
                break;
        }
        return tempBean;
    }

    /**
     * Uses the same trim and exact match for group icons; "LED_Strips" yields GroupLedStripBean,
     * and null input throws at trim.
     */
    public static UnitBean getGroupBeanByIcon(String groupIcon) {
        String iconStr = groupIcon.trim();
        UnitBean tempBean = null;
        switch (iconStr) {
            case "Dimmers":
                tempBean = new GroupDimmersBean();
                break;
            case "Switchs":
                tempBean = new GroupSwitchBean();
                break;
            case "Bulbs":
                tempBean = new GroupBulbsBean();
                break;
            case "Downlights":
                tempBean = new GroupDownlightsBean();
                break;
            case "LED_Strips":
                tempBean = new GroupLedStripBean();
                break;
            case "Mix":
                tempBean = new GroupMixBean();
                break;
            // Unmatched names fall back to GroupMixBean, the same as "Mix", so the result is never
            // null.
            default:
                tempBean = new GroupMixBean();
                break;
        }
        return tempBean;
    }

}
